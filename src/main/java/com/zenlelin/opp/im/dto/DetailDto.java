/*
 * Serializable full profile of one user, with contact, location and personal fields, friendship
 * state, birthday and last access time.
 */
package com.zenlelin.opp.im.dto;

import java.io.Serializable;

/*用户详细信息*/
public class DetailDto implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * These are boxed Integer fields, so each can be null, unlike the primitive fields further
     * down.
     */
    public Integer uid, age, sex;
    public String phone, otherContacts, note, city, company, nickname, avatarUrl;
    public String hid, avatarRawUrl, telephone, industry, post, relationShip, favArea, bloodType, relName, school,
            wishes, favAti;
    public String homeCity, homeProvice, province;
    //是否是好友
    public boolean isFriends;
    public int origin;
    //生日
    public long birthday;
    //最后访问时间
    public long lastAccessTime;

}
