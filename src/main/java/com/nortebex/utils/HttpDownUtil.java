/*
 * Fetches URLs over HttpURLConnection. downText returns the response body as a single string.
 * downFile streams a URL to external storage through FileDownUtil and skips the download when the
 * target file already exists. getInputStreamFormUrl opens the stream for downFile and returns null
 * on failure.
 */
package com.nortebex.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownUtil {
	/**
	 * 下载网络内容
	 * 
	 * @param urlstr
	 */
	public String downText(String urlstr) {
		StringBuffer sb = new StringBuffer();
		BufferedReader buffer = null;
		try {
			URL url = new URL(urlstr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			buffer = new BufferedReader(new InputStreamReader( 
					urlConn.getInputStream()));
			String inputLine = null;
			// readLine drops line breaks, so the lines are joined with no separator; after an
			// error, whatever text was read so far is returned, and that may be empty.
			while ((inputLine = buffer.readLine()) != null) {
				sb.append(inputLine);
			} 
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if (buffer != null) {
					buffer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * 下载网络文件
	 * 
	 * @param urlstr
	 *            URL
	 * @param path
	 *            目录
	 * @param fileName
	 *            文件名
	 * @return 1:表示下载文件已存在，不需要下载 0：下载成功 -1：下载失败
	 */
	public int downFile(String urlstr, String path, String fileName) {
		InputStream inputStream = null;

		FileDownUtil fileUtils = new FileDownUtil();
		// 判断文件是否已下载
		if (fileUtils.isFileExist(path + fileName)) {
			return 1;
		} else {
			// 下载网络文件
			inputStream = getInputStreamFormUrl(urlstr);
			File resultFile = fileUtils.writeToSDfromInput(path, fileName,
					inputStream);
			// writeToSDfromInput returns null only when the output file can't be opened, so a read
			// that fails partway still returns 0.
			if (resultFile == null) {
				return -1;
			}
			return 0;
		}
	}

	/**
	 * 获取网络文件流
	 * 
	 * @param urlstr
	 *            网络路径
	 * @return 文件流
	 */
	public InputStream getInputStreamFormUrl(String urlstr) {
		InputStream inputStream = null;
		try {
			URL url = new URL(urlstr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			inputStream = urlConn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

}
