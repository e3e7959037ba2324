/*
 * Holds one row of the groups table as GroupDao reads and writes it.
 */
package com.zenlelin.opp.im.tool.chart;

/**
 *  群实体
 */
public class Group {
    public long id;
    public String name;
    public String avatar;
    public String groupId;
    public String createId;
    public String notice;
}
