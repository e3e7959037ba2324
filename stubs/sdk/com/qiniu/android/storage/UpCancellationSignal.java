// Stand-in for the Qiniu upload SDK: sends the file to the API server replacement instead of the fixed public hosts; see README.
package com.qiniu.android.storage;

public interface UpCancellationSignal {
	boolean isCancelled();
}
