/*
 * Received message whose id and creation time are boxed Longs, so either can be null.
 */
package com.nortebex.dto;

/**
 * 接收的消息
 *
 */
public class MessageDto {

	public Long id;

	/** >消息标题 */
	public String title;

	/** >消息内容 */
	public String content;

	public Long createTime;

}
