/*
 * Lists integral gift records in a grid, loading them ten at a time from /api/gift/listRecord and
 * appending each page as the user scrolls to the end. onContentCreate requests page 1. onScroll
 * records whether the last item is visible, and onScrollStateChanged asks for the next page only
 * when at the bottom, not past the last page, and with no request in flight. The page, isLast and
 * isRequest fields are shared between those scroll callbacks and the response callback.
 */
package com.nortebex.ui.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nortebex.config.Config;
import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.utils.HttpServiceUtil;
import com.zenlelin.opp.im.utils.JsonResult;
import com.zenlelin.opp.im.utils.PageResult;
import com.zenlelin.opp.im.widget.anotation.ViewInject;
import com.google.gson.reflect.TypeToken;
import com.nortebex.R;
import com.nortebex.adapter.IntegralGiftAdapter;
import com.nortebex.common.BaseFragment;
import com.nortebex.dto.IntegralGiftDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReceiveIntegralGiftFragment extends BaseFragment implements
		View.OnClickListener, AbsListView.OnScrollListener {
	@ViewInject(id = R.id.gridView)
	private GridView gridView;
	@ViewInject(id = R.id.loading)
	private RelativeLayout loading;

	/**
	 * 1-based page number to request; incremented before each scroll-triggered load and
	 * decremented again on failure.
	 */
	private int page = 1;
	private IntegralGiftAdapter adapter;
	private List<IntegralGiftDto> data;
	private boolean isLast;// 判断是否为最后一页
	private boolean isBottom;
	/**
	 * True from sending a request until its callback runs, which keeps scroll events from starting
	 * overlapping loads.
	 */
	private boolean isRequest;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onContentCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		addContentView(R.layout.fragment_integral_gift_layout);
		data = new ArrayList<IntegralGiftDto>();
		adapter = new IntegralGiftAdapter(getActivity(), data);
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(this);
		sendRequest(page);
	}

	private void sendRequest(final int pageNum) {
		loading.setVisibility(View.VISIBLE);
		isRequest = true;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", pageNum);
		params.put("pagesize", 10);
		HttpServiceUtil.request(Config.newsPace + "/api/gift/listRecord", "post", params, new HttpServiceUtil.CallBack() {
			@Override
			public void callback(JsonResult result) {
				loading.setVisibility(View.GONE);
				isRequest = false;
				if (CheckUtil.checkStatusOk(result.status)) {
					PageResult<IntegralGiftDto> pageData = result.get(new TypeToken<PageResult<IntegralGiftDto>>() {});
					// A page-1 response starts a fresh list by clearing old rows and the end flag.
					if (pageNum == 1) {
						isLast = false;
						data.clear();
					}
					// An empty page marks the end. A non-empty page also marks it when its own
					// size reaches totalCount; for example 10 rows with totalCount 10 or less.
					if (pageData.list.size() != 0) {
						data.addAll(pageData.list);
						if ( pageData.list.size() >= pageData.totalCount) {
							isLast = true;
						}
					} else {
						isLast = true;
					}
					adapter.notifyDataSetChanged();
				} else {
					isRequest = false;
					// Rolling page back lets the next scroll retry the same page; page never drops
					// below 1.
					if (page > 1) {
						page--;
					}
					Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True once the last item is in view; for example first 10 + visible 10 >= total 20. An
		// empty grid (0 >= 0) also counts as the bottom.
		isBottom = (firstVisibleItem + visibleItemCount >= totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView v, int state) {
		// Every scroll state change runs this check, so a load starts as soon as the user touches
		// or releases the grid while at the bottom.
		if (isBottom && !isLast && !isRequest) {
			page++;
			sendRequest(page);
		}
	}
}
