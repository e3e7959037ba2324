// Stand-in for the Qiniu upload SDK: sends the file to the API server replacement instead of the fixed public hosts; see README.
package com.qiniu.android.storage;

import java.util.Map;

public final class UploadOptions {
	final UpProgressHandler progressHandler;
	final UpCancellationSignal cancellationSignal;

	/** The callers give no params or mime type; the server checks no CRC. */
	public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
			UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
		this.progressHandler = progressHandler;
		this.cancellationSignal = cancellationSignal;
	}
}
