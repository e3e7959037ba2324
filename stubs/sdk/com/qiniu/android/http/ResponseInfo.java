// Stand-in for the Qiniu upload SDK: sends the file to the API server replacement instead of the fixed public hosts; see README.
package com.qiniu.android.http;

public final class ResponseInfo {
	private final int statusCode;
	private final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	public boolean isOK() {
		return statusCode == 200 && error == null;
	}
}
