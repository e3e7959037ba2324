/*
 * Collects text fields and file streams for FinalHttp, which reads the package-private maps
 * directly.
 */
package com.nortebex.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数：文字参数和文件参数
 */
public class AjaxParams {
	/**
	 * LinkedHashMap keeps insertion order, which becomes the order of the form fields or multipart
	 * parts. Reusing a key replaces the earlier value.
	 */
	Map<String, String> urlParams = new LinkedHashMap<String, String>();
	Map<String, InputStream> fileParams = new LinkedHashMap<String, InputStream>();
	Map<String, String> fileNames = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		// A null key or value is dropped silently rather than sent.
		if (key != null && value != null)
			urlParams.put(key, value);
	}

	public void put(String key, InputStream stream, String fileName) {
		if (key != null && stream != null) {
			// fileName may be null, and it is stored as given. The stream is closed by FinalHttp
			// after its bytes are copied.
			fileParams.put(key, stream);
			fileNames.put(key, fileName);
		}
	}

	public void put(String key, File file) throws FileNotFoundException {
		// The stream is opened right away, so a missing file throws here rather than at send time.
		put(key, new FileInputStream(file), file.getName());
	}
}
