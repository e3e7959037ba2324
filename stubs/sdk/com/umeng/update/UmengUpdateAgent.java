// Stand-in for the Umeng update service: plain, it says "no update" unless a test tells it of a newer version; see README.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static volatile UmengUpdateListener listener;
	private static volatile boolean autoPopup = true;
	private static volatile UpdateResponse newerVersion;

	/** Test hook: the newer version the next checks report; null for none. */
	public static void setNewerVersion(UpdateResponse response) {
		newerVersion = response;
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void setUpdateAutoPopup(boolean popup) {
		autoPopup = popup;
	}

	/** A forced check runs whatever the network, so this changes nothing. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/** Answers on the main thread, and shows the dialog itself when auto-popup is on and there is an update. */
	public static void forceUpdate(final Context context) {
		final UmengUpdateListener l = listener;
		final UpdateResponse response = newerVersion;
		final boolean popup = autoPopup;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (l != null)
					l.onUpdateReturned(response == null ? 1 : 0, response);
				if (response != null && popup)
					showUpdateDialog(context, response);
			}
		});
	}

	/**
	 * Plain OK-only dialog; Umeng's own offers to download the update.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle("发现新版本 " + response.version)
				.setMessage(response.updateLog).setPositiveButton("确定", null).show();
	}
}
