/*
 * Setup data for a shake activity: images, reward text, end text and participation limits, all
 * boxed so each can be null.
 */
package com.nortebex.dto;

public class ShakeInitDto {

    public Integer id;
    public String name;
    public String startImage;
    public String endImage;
    public String rewardIntro;//奖品描述
    public String endTitle;//结束语
    public Integer partCount;
    public Integer maxTotal;
    public Integer maxPerday;

}
