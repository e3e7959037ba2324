/*
 * Friend list entry; its boxed Integer fields can be null, while createTime and isFriends start as
 * 0 and false on a new instance.
 */
package com.nortebex.dto;

/**
 * 好友列表
 */
public class FriendsDto {

	public Integer uid;
	public Integer age;
	public String province;
	public String sex;
	public String phone;
	public String hid;
	public String userid;
	public String headpic;
	public String nickname;
	public String avatar;
	public String username;
	public Integer userno;
	public String voiceLength;
	public String signature;
	public String signatureVoice;
	public long createTime;


	/** >拼音首字母 */
	public String pinyin;

	public Integer identity_id;

	public boolean isFriends;

}
