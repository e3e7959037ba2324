/*
 * Serializable user profile that TeacherModel extends. Plain fields describe the person, and the
 * tc_-prefixed fields hold a second set of address, content and location values. The boxed fields
 * id, hobby and age may be null, while isfixed_addr, subject and ishome_tc default to zero.
 * serialVersionUID is pinned to 1L, so serialized copies keep loading as long as the class shape
 * stays compatible.
 */
package com.nortebex.model;

import java.io.Serializable;

public class PersonModel implements Serializable {

	private static final long serialVersionUID = 1L;
    public Integer id;                  //在任务中的id
  	public String hobbyid;
	public String tc_content;
	public String tc_zone;
	public String tc_city;
	public String userid;
    public String city;               //学生用户所在的城市名称
	public String cityname;
    public String zone;              //学生用户所在的区域
	public String zonename;
	public Integer hobby;
	public long createtime;           //创建的时间
	public String headpic;     //头像
    public String userno;
 	public String username;
	public String nickname;    //学生的名字
	public String password;     //注册时的密码
	public String phone;
	public int isfixed_addr;            //看街道地是有固定地址
	public String province;
	public String provincename;
	public String address;
	public String sex;
	public String signature;   //个性签名
	public Integer age;
    public String identity_id;
    public int subject;            //语文和数学的标志，有的没有。取特定值为语数。
    public int ishome_tc;          //主界面 的老师ID

	//tc_city":"0101","tc_zone":"0101","tc_cityname":"北京市","tc_zonename":"东城区昌平区","provincename":"北京市",
	public String tc_province;
	public String tc_cityname;
	public String tc_zonename;
	public String tc_provincename;
}
