package com.nortebex.utils;

public class Contants {
	//是否更新主页的变量，切换用户需要一段时间	，false 表示不更新主页		
 	public static final boolean UPDATE_MAIN=false;
 	//是否更新用户状态的变量，用于切换用户需要一段时间时标记，false表示不更新用户，切换用户需要一段时间;  true表示更新
 	public static final boolean UPDATE_USER=false;
}
