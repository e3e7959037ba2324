/*
 * Public-field record for one item in a list. It combines fields for the work, the student and the
 * tc_-prefixed teacher with view flags such as isGift, giftType and isExpand that the existing
 * comments tie to clicks and expansion. Counters such as votes, comments and praise are primitive
 * ints that default to 0, while uid is a boxed Integer that stays null until set.
 */
package com.nortebex.model;

import java.util.List;

public class HomeModel {

    public int award;             //1为获奖、0和其他值为未获奖
    public int totalcount;
    public String id;
    public String hid;
    public Integer uid;
    public String tc_userno;
    public String tc_username;
    public String tc_nickname;
    public String userno;
    public String userid;      //学生的id
    public String username;   //学生的用户名
    public String nickname;
    public String identity_id;
    public String headpic;
    public int giftType;            //点击礼物的类型
    public boolean isGift;           //点击礼物显示底部GridView
    public long createtime;
	public String title;
	public String content;
	public String tc_school;
	public String labels;
	public String subject;
	public String subjectVoice;    //文字右侧的语音
	public String zone;
	public String tearchername;
	public int iswq;
	public int votes;
	public String vurl;
	public int test;
	public String pic;                 //作品或老师的图片
	public String vpic;                //老师传递过来的视频，首页跳转视频直接调用视频播放器
	public String school;
	public String city;
	public String province;
	public String cityname;
	public String provincename;
	/**
	 * The listed values are discrete codes, with 4 rather than 1+2 meaning both, so compare for
	 * equality instead of masking bits.
	 */
	public int ispraise;  //标示是否点赞或喜欢  0表示没有点赞，1标示赞、2表示喜欢、4表示赞和喜欢
	public int isFine; //标示是否是智能推荐 1表示智能推荐
	public float distance; //标示当前页面用户与该班级创建者之间的距离
	public int comments;       //评论的总数量
	public int praise;         //点赞总量
	public String activity_id;        //活动id
	public String voiceLength;       //语音时间长度
	public String toUserName;        //评论作品喜欢
	public String zonename;
    public boolean isExpand;   //头部是否展开
    /**
     * Never initialized here, so it is null until assigned; check for null before iterating.
     */
    public List<CommentModel> commentarr;
}
