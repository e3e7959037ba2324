// Stand-in for the EaseMob chat SDK: a small working replacement kept in the app's process; see README.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {
	private final String fileName;
	private final String localUrl;

	public ImageMessageBody(File file) {
		this.fileName = file.getName();
		this.localUrl = file.getPath();
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getFileName() {
		return fileName;
	}
}
