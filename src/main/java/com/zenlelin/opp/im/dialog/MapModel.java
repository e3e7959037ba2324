/*
 * Plain key and label pair that the list and pop-up menus use as one entry.
 */
package com.zenlelin.opp.im.dialog;

/**
 * 菜单项：key 为选中时回调的值，value 为显示的文字
 */
public class MapModel {
    public String key;
    public String value;
}
