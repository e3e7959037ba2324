/*
 * Pairs a nullable total count with a list of T items.
 */
package com.zenlelin.opp.im.utils;

import java.util.List;

public class PageResult<T> {
    public Integer totalCount;
    public List<T> list;
}
