// Stand-in for the Qiniu upload SDK: sends the file to the API server replacement instead of the fixed public hosts; see README.
// Each file goes up in one request, so there is no progress to record.
package com.qiniu.android.storage;

public interface Recorder {
}
