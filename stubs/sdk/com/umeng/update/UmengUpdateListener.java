// Stand-in for the Umeng update service: plain, it says "no update" unless a test tells it of a newer version; see README.
package com.umeng.update;

public interface UmengUpdateListener {
	/** updateStatus: 0 update, 1 no update. */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
