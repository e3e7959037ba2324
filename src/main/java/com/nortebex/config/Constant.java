/*
 * Shared static token state and share-platform names; each int constant is the index of its name
 * in platforms, such as QQ = 2 for "QQ".
 */
package com.nortebex.config;

public class Constant {

    /**
     * Stays null until it is assigned; access_time defaults to 0.
     */
    public static String access_token;
    public static long access_time;

    public static String[] platforms = new String[]{"WeChat", "WeChatMoments", "QQ", "QZone", "SinaWeibo", "YiXin"};
    public static final int WeChat = 0;
    public static final int WeChatMoments = 1;
    public static String wechatKey;
    public static final int QQ = 2;
    public static final int QZone = 3;
    public static final int SinaWeibo = 4;
    public static String sinaKey;
    public static final int YiXin = 5;
}
