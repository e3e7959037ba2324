// Stand-in for the Tencent (QQ) open SDK: plain, a share succeeds; see README.
package com.tencent.tauth;

/**
 * The SDK's listener also has onError and onCancel.
 */
public interface IUiListener {
	void onComplete(Object response);
}
