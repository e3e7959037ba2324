/*
 * Plain holder for a status code, a message and a payload object.
 */
package com.zenlelin.opp.im.activity.upload;

public class Result {
    public int status;
    public String message;
    public Object data;
}
