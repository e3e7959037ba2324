package com.nortebex.server;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The server's data, in memory: tables of rows (maps) with a numeric "id" each, and stored files. */
public class Store {
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
    private final Map<String, Integer> ids = new HashMap<String, Integer>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();

    void loadSeed(InputStream in) {
        if (in == null)
            return;
        Map<String, List<Map<String, Object>>> seed = ApiServer.GSON.fromJson(new InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8),
                new TypeToken<Map<String, List<Map<String, Object>>>>() {
                }.getType());
        for (Map.Entry<String, List<Map<String, Object>>> t : seed.entrySet())
            for (Map<String, Object> row : t.getValue())
                insert(t.getKey(), row);
    }

    public List<Map<String, Object>> list(String table) {
        List<Map<String, Object>> rows = tables.get(table);
        if (rows == null)
            tables.put(table, rows = new ArrayList<Map<String, Object>>());
        return rows;
    }

    /** Adds a row, giving it the table's next id unless it has one. */
    public Map<String, Object> insert(String table, Map<String, Object> row) {
        Object id = row.get("id");
        int next = ids.containsKey(table) ? ids.get(table) : 0;
        if (id == null)
            row.put("id", ++next);
        else
            next = Math.max(next, ((Number) id).intValue());
        ids.put(table, next);
        list(table).add(row);
        return row;
    }

    public Map<String, Object> find(String table, String field, Object value) {
        for (Map<String, Object> row : list(table))
            if (value != null && same(row.get(field), value))
                return row;
        return null;
    }

    /** The first row whose two fields hold the two values, or null. */
    public Map<String, Object> find(String table, String field, Object value, String field2, Object value2) {
        for (Map<String, Object> row : findAll(table, field, value))
            if (same(row.get(field2), value2))
                return row;
        return null;
    }

    /** The row whose field holds the value; the error when there is none. */
    public Map<String, Object> need(String table, String field, Object value, int status, String message) throws ApiServer.ApiError {
        Map<String, Object> row = find(table, field, value);
        if (row == null)
            throw new ApiServer.ApiError(status, message);
        return row;
    }

    public List<Map<String, Object>> findAll(String table, String field, Object value) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : list(table))
            if (same(row.get(field), value))
                out.add(row);
        return out;
    }

    /** Compares as the app sends them: numbers and their text are the same value. */
    public static boolean same(Object a, Object b) {
        if (a == null || b == null)
            return a == b;
        if (a instanceof Number && b instanceof Number)
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        String x = a instanceof Number ? num((Number) a) : a.toString();
        String y = b instanceof Number ? num((Number) b) : b.toString();
        return x.equals(y);
    }

    static String num(Number n) {
        return n.doubleValue() == n.longValue() ? Long.toString(n.longValue()) : n.toString();
    }

    public static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2)
            m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    public String putFile(String name, byte[] data) {
        String path = "upload/" + (files.size() + 1) + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(path, data);
        return path;
    }

    public void putFileAt(String path, byte[] data) {
        files.put(path, data);
    }

    public byte[] file(String path) {
        return files.get(path);
    }
}
