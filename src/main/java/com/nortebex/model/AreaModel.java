/*
 * Area entry holding its own id, a parent id pid and a name.
 */
package com.nortebex.model;

public class AreaModel {

	public String id;
	public String pid;
	public String name;

}
