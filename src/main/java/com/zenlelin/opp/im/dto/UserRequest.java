/*
 * Holds uname, avatar, reason and id fields for a request.
 */
package com.zenlelin.opp.im.dto;

public class UserRequest {
    public String uname;
    public String avatar;
    public String reason;
    public Integer id;

}
