/*
 * Like GiftDto but with a giftId and no point; createTime is a boxed Long, so it can be null.
 */
package com.nortebex.dto;

/**
 * 积分礼物
 */
public class IntegralGiftDto {

	public Integer id;

	public String name;

	public String descript;

	public String raw;

	public String username;// 赠送人昵称

	public Integer fromUser;// 赠送人id

	public Long createTime;

	public Integer giftId;
}
