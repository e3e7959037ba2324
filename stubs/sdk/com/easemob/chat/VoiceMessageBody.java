// Stand-in for the EaseMob chat SDK: a small working replacement kept in the app's process; see README.
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends MessageBody {
	private final String localUrl;
	private final int length;

	public VoiceMessageBody(File file, int length) {
		this.localUrl = file.getPath();
		this.length = length;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	/** Seconds. */
	public int getLength() {
		return length;
	}
}
