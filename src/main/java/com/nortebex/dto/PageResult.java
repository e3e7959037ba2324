/*
 * Page of HomeModel items with a total count, built through of or empty.
 */
package com.nortebex.dto;

import com.nortebex.model.HomeModel;

import java.util.Collections;
import java.util.List;

public class PageResult{
	/**
	 * 总个数
	 */
	public long totalCount;
	/**
	 * 获取的列表
	 */
	public List<HomeModel> list;
	
	public static PageResult of(long totalCount, List<HomeModel> list) {
		PageResult pr = new PageResult();
		pr.totalCount=totalCount;
		pr.list=list;
		return pr;
	}
	
	public static PageResult empty() {
		PageResult pr = new PageResult();
		pr.totalCount=0;
		// Collections.emptyList returns an immutable list, so callers can't add to the list of an
		// empty result.
		pr.list=Collections.emptyList();
		return pr;
	}

}
