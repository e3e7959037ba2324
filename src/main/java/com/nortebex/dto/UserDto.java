/*
 * Serializable user profile with an optional nested AchiveDto; unlike LoginDto, it declares no
 * serialVersionUID.
 */
package com.nortebex.dto;

import java.io.Serializable;

public class UserDto implements Serializable{

	public long uid;
	public int sex;//0 是妹子；1 是伟大的男同胞
	public String hpass;
	public String hid;
	public String nickname;
	public String avatarUrl;
	public String phone;
	public long createTime;
	public long lastAccessTime;

	/** >是否已完善 昵称头像 false 或者 true;
	 * 1 true;
	 * 0 false;*/
	public Integer profileInfo;

	public int intersetCount;
	public boolean isFriends;
	public AchiveDto achi;
}
