/*
 * Interface through which an upload reports a key and a resulting file name.
 */
package com.zenlelin.opp.im.activity.upload;

public interface CallBack {
    void callBack(String key,String fileName);
}
