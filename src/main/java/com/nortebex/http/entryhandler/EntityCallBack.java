/*
 * Single-method callback reporting a sent length against a total length, both as longs.
 */
package com.nortebex.http.entryhandler;

public interface EntityCallBack {
	void callBack(long sendLength, long totalLength);
}
