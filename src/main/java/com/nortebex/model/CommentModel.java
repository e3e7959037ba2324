/*
 * Public-field record of one comment, tied to a work through workid. createtime is a long
 * epoch-style value, while voiceLength is kept as a string.
 */
package com.nortebex.model;

public class CommentModel {

	public String id;
	public String workid;
	public String nickname;
	public String userno;
	public String headpic;    //图片的地址
	public String userid;
	public String username;
	public String content;
	public long createtime;
	public String voiceUrl;
	public String voiceLength;
	public String identity_id;
	public String p_userno;   //回复的对象的userno
	public String p_username;
	public int totalcount;
}
