/*
 * Public-field summary of one activity with three int counters. id, province and city are boxed
 * Integers, so they stay null when unset, unlike the primitive fields, which default to zero.
 */
package com.nortebex.model;

public class ActivityModel {

	public Integer id;
    public String organizer;
    public long pagerendtime;
    public long pagerstarttime;
    public long endtime;
    public long starttime;
    public String title;
    public String content;
    public String pic;
    public String theme;
    public String provincename;
    public String cityname;
	public int totalcount;
	public int workcount;
	public int wqcount;
	public Integer province;
	public Integer city;
}
