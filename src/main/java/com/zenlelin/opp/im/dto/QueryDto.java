/*
 * Serializable user search row; sex is a String here but numeric in DetailDto and UserDto, and
 * isFriends may be null.
 */
package com.zenlelin.opp.im.dto;

import java.io.Serializable;

public class QueryDto implements Serializable {

    private static final long serialVersionUID = 1L;
    public Integer uid, identity_id, age;
    public String nickname, hid, pinyin, sex, username,headpic,userid;
    public Integer userno;
    public Boolean isFriends;
}
