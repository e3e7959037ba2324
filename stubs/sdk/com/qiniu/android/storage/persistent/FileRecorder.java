// Stand-in for the Qiniu upload SDK: sends the file to the API server replacement instead of the fixed public hosts; see README.
package com.qiniu.android.storage.persistent;

import com.qiniu.android.storage.Recorder;

import java.io.File;
import java.io.IOException;

public class FileRecorder implements Recorder {
	public FileRecorder(String directory) throws IOException {
		File dir = new File(directory);
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException("cannot make record directory " + directory);
	}
}
