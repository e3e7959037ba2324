/*
 * Serializable user record with ids, profile fields, a friendship flag and timestamps, plus an
 * embedded AchiveDto.
 */
package com.zenlelin.opp.im.dto;

import java.io.Serializable;

public class UserDto implements Serializable{
    public long uid;
    public String hid;
    public String hpass;
    public String phone;
    public String avatarUrl;
    public String nickname;
    public int sex;
    public Integer profileInfo;
    public boolean isFriends;
    public long createTime;
    public long lastAccessTime;
    public int intersetCount;
    /**
     * AchiveDto is Serializable, so this nested object does not stop a UserDto from being
     * serialized.
     */
    public AchiveDto achi;
}
