/*
 * Counters for a user center; point and both work counts are strings, not numbers.
 */
package com.nortebex.dto;

public class UserCenterDto {

    /** >粉丝 数量 */
    public Integer focusCount;

    /** >好友 数量 */
    public Integer friendsCount;

    /** >积分 */
    public String point;

    public String workCount;

    public String atiWorkCount;

}
