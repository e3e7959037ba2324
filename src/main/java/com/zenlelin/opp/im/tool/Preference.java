/*
 * Reads and writes values in the private SharedPreferences file named by SPHelper, opened through
 * the application context. instance() builds a new wrapper on every call, so all state lives in
 * the file. Writes use commit(), which saves synchronously.
 */
package com.zenlelin.opp.im.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.nortebex.utils.SPHelper;

/**
 * 本地保存的用户数据，与 SPHelper 共用同一个文件
 */
public class Preference {
    private SharedPreferences sp;

    private Preference(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(SPHelper.FILE_NAME, Context.MODE_PRIVATE);
    }

    public static Preference instance(Context context) {
        return new Preference(context);
    }

    public String getString(String key) {
        return sp.getString(key, null);
    }

    public Integer getInt(String key) {
        // Returns null when the key is absent, so a caller can tell a missing value from a stored
        // 0.
        return sp.contains(key) ? sp.getInt(key, 0) : null;
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public void remove(String key) {
        sp.edit().remove(key).commit();
    }
}
