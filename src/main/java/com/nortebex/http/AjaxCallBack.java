/*
 * Both callbacks are empty defaults, so a subclass overrides only what it needs.
 */
package com.nortebex.http;

/**
 * 请求回调，在主线程执行
 */
public abstract class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	public void onFailure(int which, Throwable t) {
	}
}
