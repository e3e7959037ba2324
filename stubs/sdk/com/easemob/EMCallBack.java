// Stand-in for the EaseMob chat SDK: a small working replacement kept in the app's process; see README.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
