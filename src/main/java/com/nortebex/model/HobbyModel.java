/*
 * Hobby category holding a string ID and a classname.
 */
package com.nortebex.model;

public class HobbyModel {

	public String ID;
	public String classname;
}
