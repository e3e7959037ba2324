/*
 * Gift entry with an int point value, a selection flag and a raw string.
 */
package com.nortebex.model;

public class GiftModel {

	public String id;
	public String name;
	public int point;
	public String descript;
	public long createTime;
	public boolean select;
	public String raw;
}
