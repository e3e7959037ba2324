/*
 * Sends form-encoded HTTP requests with HttpURLConnection and returns the response body as text.
 * request runs get or post as a ThreadUtil task, then wraps the body with JsonResult.fromString in
 * the ThreadUtil callBack. encode builds the query string or form body and appends the shared
 * static userno, which initData sets, unless the caller already passed a userno key. send returns
 * null for any non-200 status or I/O error, and fromString turns that null into a result with
 * status 0.
 */
package com.zenlelin.opp.im.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 与服务器交互：表单请求，当前用户的 userno 随每个请求发送
 */
public class HttpServiceUtil {
    public static String userno;

    public interface CallBack {
        void callback(JsonResult result);
    }

    public static void initData(String userno) {
        HttpServiceUtil.userno = userno;
    }

    /**
     * 异步请求，回调在主线程执行
     */
    public static void request(final String url, final String method, final Map<String, Object> params, final CallBack callBack) {
        ThreadUtil.thread(new ThreadUtil.ThreadCall() {
            private String body;

            @Override
            public void run() {
                // Any method other than "get", in any letter case, is sent as POST.
                body = "get".equalsIgnoreCase(method) ? get(url, params) : post(url, params);
            }

            @Override
            public void callBack() {
                // body is null after a failed request; fromString catches that and returns status
                // 0, so callBack always receives a result object.
                callBack.callback(JsonResult.fromString(body));
            }
        });
    }

    public static String post(String url, Map<String, Object> params) {
        return send(url, "POST", encode(params));
    }

    public static String get(String url, Map<String, Object> params) {
        // Joins with & when the url already has a query; e.g. "a?x=1" with {y: 2} becomes
        // "a?x=1&y=2", plus userno if set. With nothing to encode, the url ends in a bare ? or &.
        return send(url + (url.contains("?") ? "&" : "?") + encode(params), "GET", null);
    }

    public static String encode(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        try {
            // Entries with null values are skipped; keys and values are percent-encoded as UTF-8,
            // in the map's iteration order.
            if (params != null)
                for (Map.Entry<String, ?> e : params.entrySet())
                    if (e.getValue() != null)
                        sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(e.getValue().toString(), "UTF-8"));
            // A caller's own userno key suppresses the shared one even when its value is null,
            // which then leaves userno out entirely.
            if (userno != null && (params == null || !params.containsKey("userno")))
                sb.append(sb.length() == 0 ? "" : "&").append("userno=").append(URLEncoder.encode(userno, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required on every Java platform, so this is not expected to be
            // reached.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * 发送请求并返回内容，失败时返回 null
     */
    private static String send(String url, String method, String form) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Gives up after 10 seconds to connect or 20 seconds waiting for data; a timeout is an
            // IOException and yields null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod(method);
            // Only POST passes a form body; GET carries its parameters in the url.
            if (form != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            return conn.getResponseCode() == 200 ? read(conn.getInputStream()) : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Disconnecting runs on every path, after read has already consumed the body.
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Reads the stream fully in 4KB chunks and decodes all bytes as UTF-8 at the end, so
     * characters split across chunks stay intact; the stream is closed only when reading
     * completes.
     */
    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; )
            out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
