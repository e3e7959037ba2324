/*
 * Keeps one shared registry of file uploads keyed by an id, so callers can attach progress
 * listeners and cancel uploads after they start. initUpload stores the upload token; each new
 * Upload copies the token when it is built, so the token must be set first. addUpload starts a
 * plain upload. addShutUpload adds a FileRecorder so progress can be resumed.
 */
package com.nortebex.utils.sycnfile;

import com.qiniu.android.http.ResponseInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SycnFileUtil {

	public interface UploadCallBack {
		public void progress(double progress);

		public void complete(ResponseInfo info, JSONObject response);
	}

	private static SycnFileUtil fileUtil;
	public String token = "";

	private String recordPath = "";

	private Map<String, Upload> uploads = new HashMap<String, Upload>();

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static SycnFileUtil getInstance() {
		if (fileUtil == null) {
			fileUtil = new SycnFileUtil();
		}
		return fileUtil;
	}

	public void initUpload(String token) {
		this.token = token;
	}

	/**
	 * 不可重试上传
	 * 
	 * @param id
	 *            文件id
	 * @param filepath
	 *            文件路径
	 */
	public void addUpload(String id, String filepath) {
		Upload upload = new Upload(filepath, token);
		// A repeated id replaces the map entry, so later setCallBack or cancel calls reach only
		// the newest upload with that id.
		uploads.put(id, upload);
		upload.start();
	}

	/**
	 * 可重试上传
	 * 
	 * @param id
	 *            文件id
	 * @param filepath
	 *            文件路径
	 * @throws IOException
	 */
	public void addShutUpload(String id, String filepath) throws IOException {
		// The FileRecorder keeps progress under recordPath so an interrupted upload can resume.
		Upload upload = new Upload(filepath, token, recordPath);
		uploads.put(id, upload);
		upload.start();
	}

	/**
	 * Events that arrive before a listener is attached are dropped, because Upload skips them
	 * while no listener is set.
	 */
	public void setCallBack(String id, UploadCallBack callback) {
		Upload upload = uploads.get(id);
		if (upload != null) {
			upload.setCallBack(callback);
		}
	}

	/**
	 * Only raises the cancel flag; the upload library notices it on its next check, and the entry
	 * is removed at once.
	 */
	public void cancel(String id) {
		Upload upload = uploads.get(id);
		if (upload != null) {
			upload.cancel();
			uploads.remove(id);
		}
	}
}
