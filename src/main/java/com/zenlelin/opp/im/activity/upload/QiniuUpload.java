/*
 * Uploads a local file through the Qiniu storage SDK, with upload progress kept by a file
 * recorder. The result arrives asynchronously through the CallBack, not through the return value.
 */
package com.zenlelin.opp.im.activity.upload;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class QiniuUpload extends Upload {

	private static final long serialVersionUID = 1L;
	private String recordDir="";
	/**
	 * Passed unchanged to each put call, so set it before calling upload.
	 */
	public String token;
	public QiniuUpload(){
		
	}
	@Override
	public String upload(Entry param, CallBack callback) {
		FileRecorder fileRecorder;
		try {
			fileRecorder = new FileRecorder(recordDir);
			com.qiniu.android.storage.UploadManager uploadManager = new com.qiniu.android.storage.UploadManager(fileRecorder);
			File data =new File(param.value);
			 // put returns before the transfer ends, so upload returns null and the result reaches
			 // the caller only through complete.
			 uploadManager.put(data, null, token, new UpCompletionHandler() {
		    		@Override
		    		public void complete(String k, ResponseInfo info, JSONObject response) {
		    			try {
							// A null response gives a null file name; otherwise the name is read
							// from the response's "key" field.
							callback.callBack(key, response == null ? null : response.getString("key"));
						} catch (JSONException e) {
							e.printStackTrace();
							callback.callBack(key, null);
						}
		    		}
		    		
		    	}, null);
		} catch (IOException e) {
			// If the recorder cannot be created, nothing is uploaded and the callback is never
			// invoked.
			e.printStackTrace();
		}
		return null;
	}

}
