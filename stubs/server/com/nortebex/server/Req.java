package com.nortebex.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** One request's parameters (query, form or multipart body) and uploaded files. */
public class Req {
    public final Map<String, String> params = new LinkedHashMap<String, String>();
    public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    public final Map<String, String> fileNames = new LinkedHashMap<String, String>();
    final Store store;
    final String base;

    Req(HttpExchange ex, Store store) {
        this.store = store;
        base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/res/";
        try {
            parseForm(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ApiServer.readAll(ex.getRequestBody());
            if (type != null && type.startsWith("multipart/form-data"))
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
            else
                parseForm(new String(body, "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void parseForm(String form) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private void parseMultipart(byte[] body, String boundary) throws UnsupportedEncodingException {
        String text = new String(body, "ISO-8859-1");
        String sep = "--" + boundary;
        for (int start = text.indexOf(sep); start >= 0; ) {
            int next = text.indexOf(sep, start + sep.length());
            if (next < 0)
                break;
            String part = text.substring(start + sep.length() + 2, next - 2);
            int headEnd = part.indexOf("\r\n\r\n");
            String head = part.substring(0, headEnd);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            byte[] value = part.substring(headEnd + 4).getBytes("ISO-8859-1");
            if (fileName != null) {
                files.put(name, value);
                fileNames.put(name, fileName);
            } else
                params.put(name, new String(value, "UTF-8"));
            start = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf("; " + key + "=\"");
        return i < 0 ? null : head.substring(i + key.length() + 4, head.indexOf('"', i + key.length() + 4));
    }

    public String get(String name) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? null : v;
    }

    public String need(String name) throws ApiServer.ApiError {
        String v = get(name);
        if (v == null)
            throw new ApiServer.ApiError(2, "缺少参数 " + name);
        return v;
    }

    public int getInt(String name, int def) {
        String v = get(name);
        try {
            return v == null ? def : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Stored paths (comma-separated) as addresses the app can load from this server; full addresses stay. */
    public String res(Object paths) {
        if (paths == null || "".equals(paths))
            return (String) paths;
        StringBuilder out = new StringBuilder();
        for (String p : paths.toString().split(","))
            out.append(out.length() == 0 ? "" : ",").append(p.startsWith("http") ? p : base + p);
        return out.toString();
    }

    /** A PageResult {totalCount, list} of "page" (from 1) of "pagesize" rows as the view makes them, each with the totalcount. */
    public Map<String, Object> page(List<Map<String, Object>> rows, Function<Map<String, Object>, Map<String, Object>> view) {
        int size = Math.max(1, getInt("pagesize", 10)), from = Math.max(0, (getInt("page", 1) - 1) * size);
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> row : rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))) {
            Map<String, Object> v = view.apply(row);
            v.put("totalcount", rows.size());
            list.add(v);
        }
        return Store.row("totalCount", rows.size(), "list", list);
    }

    /** The calling user, named by the userno every request carries. */
    public Map<String, Object> user() throws ApiServer.ApiError {
        return store.need("user", "userno", get("userno"), 5000103, "用户会话已经失效");
    }
}
