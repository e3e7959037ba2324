/*
 * Public-field data holder for one activity's details. The four time fields are longs, while num
 * and createtime are kept as strings, so callers parse them if they need numbers. Province, city
 * and zone each come as a code field plus a matching name field.
 */
package com.nortebex.model;

public class ActivityDetailModel {

	public String id;
	public String theme;
	public String title;
    public String organizer;
    public String address;
    public String zone;
    public String zonename;
    public String co_organizer;
    public String city;
    public String cityname;
    public String rules;
    public String content;
    public long starttime;
    public long endtime;
    public long pagerstarttime;
    public long pagerendtime;
    public String num;
    public String process;
    public String pic;
    public String createtime;
    public String userno;
    public String province; 
    public String provincename;
}
