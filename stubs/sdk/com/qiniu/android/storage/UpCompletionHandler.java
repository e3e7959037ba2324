// Stand-in for the Qiniu upload SDK: sends the file to the API server replacement instead of the fixed public hosts; see README.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
	void complete(String key, ResponseInfo info, JSONObject response);
}
