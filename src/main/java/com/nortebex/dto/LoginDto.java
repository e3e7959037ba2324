/*
 * Serializable login result holding user identity, token and profileInfo; serialVersionUID is
 * fixed at 1, so serialized copies don't rely on a computed id.
 */
package com.nortebex.dto;

import java.io.Serializable;

public class LoginDto implements Serializable{

	private static final long serialVersionUID = 1L;

	public Integer uid;
	public String hpass;
	public String hid;
	public Integer identity_id;
	public String userid;
	public String headpic;
	public String username;
	public String school;
	public String sex;
	public Integer userno;
	public String token;
	public Integer profileInfo;
	
}
