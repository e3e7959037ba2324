/*
 * Posts a local file plus a "type" form field as a multipart HTTP request and returns the response
 * body as text. upload builds the field map and hands it to the static postFile, which also works
 * with any file and field map. Failures are printed, not thrown, and return whatever body text had
 * been read, possibly none.
 */
package com.zenlelin.opp.im.activity.upload;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public class SimpleUpload extends Upload {

	private static final long serialVersionUID = 1L;
	/**
	 * Sent with every upload as the text form field named "type".
	 */
	private int type;
	public String fileUrl;
	/**
	 * url goes into the inherited field, while upload posts to fileUrl.
	 */
	public SimpleUpload(String url,String fileUrl,Integer type){
		this.url = url;
		this.fileUrl=fileUrl;
		this.type = type;
	}
	@Override
	public String upload(Entry param, CallBack callback) {
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("type", this.type);
		File file = new File(param.value);
		String result = postFile(fileUrl, file, params);
		return result;
	}

	/**
	 * Builds a multipart body with an optional file part named "file" and one UTF-8 text part per
	 * map entry. It runs the POST synchronously on the calling thread and returns the joined
	 * response lines; any status other than 200 gives an empty string.
	 */
	public static String postFile(String actionUrl, File file, Map<String, Object> param) {
		String result="";
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpPost httppost = new HttpPost(actionUrl);
		StringBuilder sb = new StringBuilder();
		BufferedReader readerStr = null;
		try {
			MultipartEntity mpEntity = new MultipartEntity();
			if (file != null) {
				ContentBody cbFile = new FileBody(file);
				mpEntity.addPart("file", cbFile);
			}

			if (param != null) {
				Set<String> keySet = param.keySet();
				for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
					String name = iterator.next();
					// Concatenation turns any value into text, so type 3 becomes "3" and a null
					// value becomes "null".
					String value = "" + param.get(name);
					mpEntity.addPart(name, new StringBody(value, Charset.forName("utf-8")));
				}
			}

			httppost.setEntity(mpEntity);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			int responseCode = response.getStatusLine().getStatusCode();
			if (responseCode == 200) {
				if (resEntity != null) {
					readerStr = new BufferedReader(new InputStreamReader(resEntity.getContent()));
					String tempStr = "";
					// Lines are joined without separators, so a body with lines "a" and "b"
					// returns "ab".
					while ((tempStr = readerStr.readLine()) != null) {
						sb.append(tempStr);
					}
					readerStr.close();
				}
			} else {
				sb.append("");
			}
			// This sits inside try, so the connection manager is not shut down when execute or
			// reading throws.
			httpclient.getConnectionManager().shutdown();
			if (resEntity != null) {
				resEntity.consumeContent();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Closes the reader when reading threw before the close inside the loop was reached.
			if (readerStr != null) {
				try {
					readerStr.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		result = sb.toString();
		return result;
	}

}
