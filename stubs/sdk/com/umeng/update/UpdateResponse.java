// Stand-in for the Umeng update service: plain, it says "no update" unless a test tells it of a newer version; see README.
package com.umeng.update;

public class UpdateResponse {
	public final String version;
	public final String updateLog;

	public UpdateResponse(String version, String updateLog) {
		this.version = version;
		this.updateLog = updateLog;
	}
}
