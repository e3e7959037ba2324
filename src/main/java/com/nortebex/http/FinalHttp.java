/*
 * Sends a POST request and reports the outcome to an AjaxCallBack tagged with the caller's which
 * value. post hands ThreadUtil a ThreadCall: run performs send and stores either the body or the
 * exception, and callBack reads those fields to pick onSuccess or onFailure. send chooses the body
 * format from the params. Any file switches the request to multipart built by writeMultipart.
 * Otherwise only the text fields are URL-encoded.
 */
package com.nortebex.http;

import com.nortebex.http.entryhandler.HttpResult;
import com.zenlelin.opp.im.utils.HttpServiceUtil;
import com.zenlelin.opp.im.utils.ThreadUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * POST 请求：有文件时用 multipart，否则用表单；结果带上请求的 which 回到主线程
 */
public class FinalHttp {
	/**
	 * The class holds only static state, so this one shared instance serves every request.
	 */
	public static FinalHttp fp = new FinalHttp();
	private static final String BOUNDARY = "----nortebex-form-boundary";

	public void post(final String url, final AjaxParams params, final AjaxCallBack<HttpResult> callBack, final int which) {
		ThreadUtil.thread(new ThreadUtil.ThreadCall() {
			private String body;
			private Throwable error;

			@Override
			public void run() {
				try {
					// Any exception, including a non-200 status from send, lands in error and
					// reaches onFailure with the same which value.
					body = send(url, params);
				} catch (Exception e) {
					error = e;
				}
			}

			@Override
			public void callBack() {
				if (error == null)
					callBack.onSuccess(new HttpResult(which, body));
				else
					callBack.onFailure(which, error);
			}
		});
	}

	private String send(String url, AjaxParams params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// A null params sends a POST with no body. Params with text fields only are sent as a
			// form. Even one file forces multipart.
			boolean multipart = params != null && !params.fileParams.isEmpty();
			conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + BOUNDARY
					: "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			if (multipart)
				writeMultipart(out, params);
			else if (params != null)
				out.write(HttpServiceUtil.encode(params.urlParams).getBytes("UTF-8"));
			out.close();
			// Any status other than 200, redirects included, is turned into an IOException such as
			// "HTTP 404".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode());
			return HttpServiceUtil.read(conn.getInputStream());
		} finally {
			// Runs on success and on failure alike, so the connection is released whether send
			// returns or throws.
			conn.disconnect();
		}
	}

	/**
	 * Writes all text parts, then all file parts, then the closing boundary. For example, the text
	 * field a=1 becomes a "--" boundary line, a Content-Disposition line with name "a", a blank
	 * line, then "1" and CRLF.
	 */
	private static void writeMultipart(OutputStream out, AjaxParams params) throws IOException {
		for (Map.Entry<String, String> e : params.urlParams.entrySet())
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
					+ e.getValue() + "\r\n").getBytes("UTF-8"));
		for (Map.Entry<String, InputStream> e : params.fileParams.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
					+ params.fileNames.get(e.getKey()) + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = e.getValue();
			byte[] buf = new byte[4096];
			// Copies the stream in chunks of 4096 bytes until read returns -1.
			for (int n; (n = in.read(buf)) != -1; )
				out.write(buf, 0, n);
			in.close();
			// The CRLF ends the file data so that the next boundary starts on its own line.
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The trailing "--" after the boundary marks the last part.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
	}
}
