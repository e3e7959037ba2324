/*
 * Wraps one file upload through the Qiniu UploadManager. It forwards progress and completion to an
 * optional UploadCallBack and stops when cancel is requested. start passes a single
 * CompletionHandle as both the completion and the progress handler, and supplies a cancellation
 * signal that reads the cancel flag. A listener may be set before or after start, because each
 * event reads the current field.
 */
package com.nortebex.utils.sycnfile;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.nortebex.utils.sycnfile.SycnFileUtil.UploadCallBack;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class Upload {
	private UploadManager uploadManager;
	private String token;
	private File file;
	private UploadCallBack callBack;
	/**
	 * volatile because cancel() is called from the caller's thread while the library reads the
	 * flag from its own threads.
	 */
	private volatile boolean cancel = false;

	public Upload(String filepath, String token) {
		file = new File(filepath);
		this.token = token;
		uploadManager = new UploadManager();
	}

	public Upload(String filepath, String token, String recordPath)
			throws IOException {
		file = new File(filepath);
		this.token = token;
		FileRecorder fr = new FileRecorder(recordPath);
		uploadManager = new UploadManager(fr);
	}

	public void start() {
		CompletionHandle handle = new CompletionHandle();
		// The positional UploadOptions arguments leave extra params and MIME type unset, turn off
		// the CRC check, attach the progress handler, and attach the cancellation signal.
		uploadManager.put(file, null, token, handle, new UploadOptions(null,
				null, false, handle, new UpCancellationSignal() {
					@Override
					public boolean isCancelled() {
						return cancel;
					}
				}));
	}

	public void cancel() {
		cancel = true;
	}

	public void setCallBack(UploadCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Forwards events without the storage key; each method does nothing until a callback is set.
	 */
	private class CompletionHandle implements UpCompletionHandler,
			UpProgressHandler {

		@Override
		public void complete(String key, ResponseInfo info, JSONObject response) {
			if (callBack != null) {
				callBack.complete(info, response);
			}
		}

		@Override
		public void progress(String key, double percent) {
			if (callBack != null) {
				callBack.progress(percent);
			}
		}
	}
}
