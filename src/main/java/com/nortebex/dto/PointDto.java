/*
 * Serializable point entry for one user, with three boolean flags that start as false.
 */
package com.nortebex.dto;

import java.io.Serializable;

public class PointDto implements Serializable{


	private static final long serialVersionUID = 1L;
	
	public Integer uid;
	public String headpic;
	public String name;
	public Integer point;
	public boolean isSubWork;
	public boolean isCommen;
	public boolean isShare;
	
}
