/*
 * Parses a server reply object into status, message and the raw data element, then lets callers
 * map data to a type with one shared Gson. fromString never throws on bad input: null, non-JSON or
 * non-object text leaves status 0 and the other fields null.
 */
package com.zenlelin.opp.im.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

/**
 * 服务器返回的数据：{status, message, data}；status 为 0 表示没有拿到返回
 */
public class JsonResult {
    private static final Gson gson = new Gson();
    public int status;
    public String message;
    public JsonElement data;

    public static JsonResult fromString(String json) {
        JsonResult result = new JsonResult();
        try {
            JsonObject jo = JsonParser.parseString(json).getAsJsonObject();
            result.status = jo.has("status") ? jo.get("status").getAsInt() : 0;
            // Falls back to a "msg" field when "message" is missing; an absent field or a JSON
            // null gives a null message.
            JsonElement message = jo.has("message") ? jo.get("message") : jo.get("msg");
            result.message = message == null || message.isJsonNull() ? null : message.getAsString();
            result.data = jo.get("data");
        } catch (RuntimeException e) {
            result.status = 0;
        }
        return result;
    }

    public <T> T get(Class<T> cls) {
        // Returns null when the reply had no data field.
        return gson.fromJson(data, cls);
    }

    public <T> T get(TypeToken<T> type) {
        return gson.fromJson(data, type.getType());
    }
}
