/*
 * Serializable group of achievement numbers and a mark flag, embedded in UserDto.
 */
package com.zenlelin.opp.im.dto;

import java.io.Serializable;

public class AchiveDto implements Serializable{
	private static final long serialVersionUID = 1L;
	public int grade;
	public int account;
	public int persent;
	public int umReadMsg;
	public Boolean isMark;
	public int point;
	
}
