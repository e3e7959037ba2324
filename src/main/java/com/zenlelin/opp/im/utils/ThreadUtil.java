/*
 * Runs work on a shared pool of five threads. For a ThreadCall, run executes on a pool thread and
 * callBack is then posted to a Handler. That Handler is built with the no-argument constructor, so
 * it binds to the Looper of whichever thread first loads this class.
 */
package com.zenlelin.opp.im.utils;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {
    public static ExecutorService executorService = Executors.newFixedThreadPool(5);
    public static Handler handler = new Handler();

    public static interface ThreadCall {
        public void run();

        public void callBack();
    }

    public static void thread(final ThreadCall call) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // If run throws, the exception is captured in the discarded Future, so callBack is
                // never posted and nothing reports the failure.
                call.run();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        call.callBack();
                    }
                });
            }
        });
    }

    public static interface CallBack {
        public void run();
    }

    /**
     * Runs the task on the pool with no follow-up step posted to the handler.
     */
    public static void thread(final CallBack callback) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                callback.run();
            }
        });
    }
}
