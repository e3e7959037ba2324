/*
 * Profile summary holder in which only giftCount is numeric, as a nullable Integer. The other
 * counts and point are held as strings, so any arithmetic needs parsing first.
 */
package com.nortebex.model;

/**
 * "giftCount": 0,          //礼物总数
 "unreadMsg": "新郎子,欢迎你对刚刚可爱多", 备注
 "point": "243分",        //得分数
 "sentiment": "非常努力", //语录描述，拿到的不一样
 "friendsCount": 12,    //好友总数
 "atiWorkCount": 12,    //参与活动总数
 "workCount": 233,      //作品总数
 "focusCount": 28
 */


public class MineModel {

    public Integer giftCount;
    public String unreadMsg;
    public String point;
    public String sentiment;
    public String friendsCount;
    public String atiWorkCount;
    public String workCount;
    public String focusCount;
}
