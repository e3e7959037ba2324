/*
 * A user entry with a selection flag that starts false.
 */
package com.zenlelin.opp.im.dto;

public class SelectDto {
    public Integer uid;
    public String avatar;
    public String note;
    public String hid;
    public String nickName;
    public boolean isSelect = false;
}
