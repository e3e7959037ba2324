/*
 * Lists received work gifts in a grid. It pages through /api/gift/listWorkGift with ten rows per
 * request and appends each page to one shared list behind a ReceiveGiftAdapter. onContentCreate
 * loads page 1. After that, a scroll-state change loads the next page when onScroll has seen the
 * last row, no end was reached, and no request is pending. The response callback clears isRequest,
 * resets the list on page 1, sets isLast when the data runs out, and steps page back when the
 * server reports failure.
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
import com.nortebex.adapter.ReceiveGiftAdapter;
import com.nortebex.common.BaseFragment;
import com.nortebex.dto.WorkGiftDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReceiveWorkGiftFragment extends BaseFragment implements
		View.OnClickListener, AbsListView.OnScrollListener {

	@ViewInject(id = R.id.gridView)
	private GridView gridView;
	@ViewInject(id = R.id.loading)
	private RelativeLayout loading;

	/**
	 * Next page to request, starting at 1; it moves forward before a scroll load and back after a
	 * failed one.
	 */
	private int page = 1;
	private ReceiveGiftAdapter adapter;
	/**
	 * Same list instance the adapter was built with, so changes show up after
	 * notifyDataSetChanged.
	 */
	private List<WorkGiftDto> data;
	private boolean isLast;// 判断是否为最后一页
	private boolean isBottom;
	/**
	 * Set while a request is outstanding so onScrollStateChanged does not fire a second one.
	 */
	private boolean isRequest;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onContentCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		addContentView(R.layout.fragment_gift_layout);
		data = new ArrayList<WorkGiftDto>();
		adapter = new ReceiveGiftAdapter(getActivity(), data);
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
		HttpServiceUtil.request(Config.newsPace + "/api/gift/listWorkGift",
				"post", params,
				new HttpServiceUtil.CallBack() {
					@Override
					public void callback(JsonResult result) {
						loading.setVisibility(View.GONE);
						isRequest = false;
						if (CheckUtil.checkStatusOk(result.status)) {
							PageResult<WorkGiftDto> pageData = result
									.get(new TypeToken<PageResult<WorkGiftDto>>() {
									});
							// Page 1 replaces the list and clears the end flag instead of
							// appending.
							if (pageNum == 1) {
								isLast = false;
								data.clear();
							}
							// No rows means the end was reached. Rows are appended, and the end is
							// also set when their count is at least totalCount, such as 10 rows
							// against a totalCount of 10.
							if (pageData.list.size() != 0) {
								data.addAll(pageData.list);
								if (pageData.list.size() >= pageData.totalCount) {
									isLast = true;
								}
							} else {
								isLast = true;
							}
							adapter.notifyDataSetChanged();
						} else {
							isRequest = false;
							// Undoes the increment made in onScrollStateChanged so the same page
							// is asked for again; page 1 stays at 1.
							if (page > 1) {
								page--;
							}
							Toast.makeText(getActivity(), "加载失败",
									Toast.LENGTH_SHORT).show();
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
		// The bottom is reached when the visible range covers the last index; for example 5 + 10
		// >= 15 is true, and 5 + 9 >= 15 is false.
		isBottom = (firstVisibleItem + visibleItemCount >= totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView v, int state) {
		// This check runs on each state change, not only when scrolling stops.
		if (isBottom && !isLast && !isRequest) {
			page++;
			sendRequest(page);
		}
	}
}
