/*
 * Adds teacher fields to PersonModel and keeps its own serialVersionUID of 1L. isFocus starts as
 * false rather than null, while origin and uid stay null until set.
 */
package com.nortebex.model;

import java.io.Serializable;

public class TeacherModel extends PersonModel implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String tc_address;
	public String school;
	public String avatar;
	public int totalcount;
	public String voiceSignature;
	public String voiceLength;
    public Integer uid;
    public String hid;
    public Integer origin;            //用于活动中跳转到老师的标志
    public Boolean isFocus = false;
}
