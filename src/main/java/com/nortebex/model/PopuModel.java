/*
 * List item holding an id, text, an int image resource, a selection flag and a url.
 */
package com.nortebex.model;

public class PopuModel {
	public String id;
	
	public String text;
	public int imgRes;
	public boolean select;
	public String url;
}
