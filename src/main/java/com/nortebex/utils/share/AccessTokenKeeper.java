/*
 * Saves a Weibo access token in its own preferences file as the token string plus an absolute
 * expiry in milliseconds. It rebuilds an SDK token from those two values on read.
 */
package com.nortebex.utils.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 新浪微博 AccessToken 的保存与读取
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "weibo_access_token";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	/**
	 * 保存 token 及过期时间（毫秒）
	 */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// getExpiresTime is stored as the absolute expiry, not the remaining lifetime.
		pref.edit().putString(KEY_ACCESS_TOKEN, token.getToken())
				.putLong(KEY_EXPIRES_TIME, token.getExpiresTime()).commit();
	}

	/**
	 * 读取保存的 token；没有保存过时 token 为 ""，已过期
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// The SDK token is built from the remaining lifetime in seconds, as the SDK parses it.
		Bundle values = new Bundle();
		values.putString("access_token", pref.getString(KEY_ACCESS_TOKEN, ""));
		// For example, an expiry 90000 ms ahead becomes "90". A stored expiry of 0, or one in the
		// past, gives a negative value.
		values.putString("expires_in", String.valueOf(
				(pref.getLong(KEY_EXPIRES_TIME, 0) - System.currentTimeMillis()) / 1000));
		return Oauth2AccessToken.parseAccessToken(values);
	}
}
