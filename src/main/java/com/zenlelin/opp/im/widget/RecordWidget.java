/*
 * Push-to-talk label that records microphone audio to an AMR file in the cache directory. The
 * caller's touch handling calls startRecord on press, and stopRecord or discardRecord on release.
 * While recording, a self-reposting tick rewrites the label with the elapsed seconds. release is
 * the single teardown path: it stops the tick, resets the label and frees the MediaRecorder.
 * getVoicePath and getSeconds then report the last recording.
 */
package com.zenlelin.opp.im.widget;

import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * 按住录音的提示控件，按下、松开由调用方的触摸监听驱动：
 * startRecord开始录音（AMR，存到缓存目录），stopRecord停止，录音满1秒才可用
 */
public class RecordWidget extends TextView {

    private MediaRecorder recorder;
    private String voicePath;
    private long startTime;
    private int seconds;

    /** 录音中每秒刷新一次时长 */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Shows truncated whole seconds, e.g. 2.9 s shows 2; the tick reposts itself until
            // release removes it.
            setText("松开结束  " + (SystemClock.elapsedRealtime() - startTime) / 1000 + "\"");
            postDelayed(this, 1000);
        }
    };

    public RecordWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText("按住录音");
    }

    public void startRecord(Activity activity, String hid) {
        File dir = activity.getExternalCacheDir();
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        // The name joins hid with the current millisecond time, so each recording goes to a new
        // file.
        voicePath = new File(dir, hid + "_" + System.currentTimeMillis() + ".amr").getPath();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voicePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            release();
            Toast.makeText(activity, "录音失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Timing starts only after start() succeeds.
        startTime = SystemClock.elapsedRealtime();
        post(tick);
    }

    public boolean stopRecord(Activity activity, String hid) {
        // Returns false without a toast when no recording is active, e.g. after startRecord
        // failed.
        if (recorder == null) {
            return false;
        }
        // Truncated to whole seconds, so 0.9 s becomes 0 and is rejected below.
        seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        boolean stopped = release();
        // A recording shorter than one second is deleted even when the recorder stopped normally.
        if (seconds < 1) {
            new File(voicePath).delete();
            Toast.makeText(activity, "录音时间太短", Toast.LENGTH_SHORT).show();
            return false;
        }
        // A stop that threw counts as failure: the file is deleted and false is returned.
        if (!stopped) {
            new File(voicePath).delete();
            Toast.makeText(activity, "录音失败", Toast.LENGTH_SHORT).show();
        }
        return stopped;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public String getSeconds() {
        return String.valueOf(seconds);
    }

    /** 放弃当前录音 */
    public void discardRecord() {
        // Does nothing when no recording is active.
        if (recorder != null) {
            release();
            new File(voicePath).delete();
        }
    }

    /** 停止并释放录音机，返回是否正常停止 */
    private boolean release() {
        removeCallbacks(tick);
        setText("按住录音");
        boolean stopped = true;
        // A RuntimeException from stop() is reported as false instead of propagating, and the
        // recorder is released either way.
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            stopped = false;
        }
        recorder.release();
        recorder = null;
        return stopped;
    }
}
