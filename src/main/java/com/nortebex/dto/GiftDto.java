/*
 * Gift record with its point value and the giving user's id and nickname.
 */
package com.nortebex.dto;

public class GiftDto {

	public Integer id;
	public String name;
	public String descript;
	public String raw;
	public Integer point;
	public String username;//赠送人昵称
	public Integer fromUser;//赠送人id
	public long createTime;
	

}
