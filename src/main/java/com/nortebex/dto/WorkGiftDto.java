/*
 * Record of a gift given for a work, holding the giver's id and nickname and workPic; createTime
 * is a primitive long.
 */
package com.nortebex.dto;

/**
 * 作品 的礼物赠送
 */
public class WorkGiftDto {

	public Integer id;
	/** >赠送人 id */
	public Integer fromUid;
	/** >赠送人 昵称 */
	public String fromuser;
	/** >作品 id*/
	public Integer workId;

	/** >如果是图片 */
	public String workPic;
	public long createTime;

	
}
