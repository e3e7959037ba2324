/*
 * Prize record with its code and win and use times; ShakeLotteryDto nests one as sn beside its own
 * copies of these fields.
 */
package com.nortebex.dto;

public class EntityGiftDto {

    public long id;

    public String code;

    public Integer prizeIdx;

    public Integer status;

    public long winTime;

    public long useTime;

    public String winnerName;

    public long winnerUid;

    public long atiId;

    public String prizeName;

    public String prizeImage;

    public Integer type;

}
