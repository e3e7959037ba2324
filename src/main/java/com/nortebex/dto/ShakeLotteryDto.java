/*
 * Extends ShakeInitDto with the outcome of a draw: a success flag, prize fields, a nested
 * EntityGiftDto as sn and, for a physical prize, a HomeModel.
 */
package com.nortebex.dto;

import com.nortebex.model.HomeModel;

public class ShakeLotteryDto extends ShakeInitDto {

    public boolean success;
    public String code;
    public Integer prizeIdx;
    public Integer status;
    public long winTime;
    public long useTime;
    public String winnerName;
    public long winnerUid;
    public long atiId;
    public String prizeName;
    public Integer type;

    public EntityGiftDto sn;

    public boolean isFriend;//中奖者 没有这个字段
    public HomeModel opusInfo;//中实物 中的作（奖）品信息
}
