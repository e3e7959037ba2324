/*
 * Key/value upload parameter; both uploaders read value as a local file path.
 */
package com.zenlelin.opp.im.activity.upload;

public class Entry {
    public Boolean isFile;
    public String key;
    public String value;
    public Entry(){
        // The flag is a boxed Boolean, so it is set here to give false rather than null.
        isFile=false;
    };
}
