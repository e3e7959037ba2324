/*
 * Serializable achievement summary nested in UserDto.achi; isMark is a boxed Boolean, so it can be
 * null.
 */
package com.nortebex.dto;

import java.io.Serializable;

public class AchiveDto implements Serializable{

    public int umReadMsg;//消息数
    public int point;
    public int grade;//榜上等级（有名次的 返回名次 否则返回等级）
    public int persent;
    public int account;
    public Boolean isMark;
}
