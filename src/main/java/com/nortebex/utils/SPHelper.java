/*
 * Thin typed wrapper over one named SharedPreferences file. It holds no cache, so each read goes
 * to the underlying preferences.
 */
package com.nortebex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具，与 Preference 共用同一个文件
 */
public class SPHelper {
	public static final String FILE_NAME = "nortebex";
	private SharedPreferences sp;

	/**
	 * Private, so instances come only from make. Each call returns a new wrapper over the same
	 * file.
	 */
	private SPHelper(Context context) {
		sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static SPHelper make(Context context) {
		return new SPHelper(context);
	}

	public String getStringData(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setStringData(String key, String value) {
		// commit writes synchronously and blocks the calling thread until the file is saved. All
		// three setters do the same.
		sp.edit().putString(key, value).commit();
	}

	public boolean getBooleanData(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void setBooleanData(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public int getIntData(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void setIntData(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}
}
