/*
 * Shows a pull-to-refresh list of activities fetched ten at a time from the activity list
 * endpoint. Page 1 loads in four cases: when the content view is created with an empty list, on
 * resume if Config.actRefresh is set, on pull-down, and on reload. Later pages load when a scroll
 * ends at the bottom. The isRequest flag allows one request at a time, and the scroll listener and
 * the HTTP callbacks share page and isLast. Tapping an item opens one of three screens, chosen by
 * the item's wqcount and its two end times. The header controls open the vote screen or a
 * drop-down dialog that leads to the teacher or student search screens.
 */
package com.nortebex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelin.opp.im.dialog.PopDialog;
import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.utils.JsonResult;
import com.zenlelin.opp.im.utils.PageResult;
import com.google.gson.reflect.TypeToken;
import com.nortebex.R;
import com.nortebex.common.BaseFragment;
import com.nortebex.config.Config;
import com.nortebex.http.AjaxCallBack;
import com.nortebex.http.AjaxParams;
import com.nortebex.http.FinalHttp;
import com.nortebex.http.entryhandler.HttpResult;
import com.nortebex.model.ActivityModel;
import com.nortebex.utils.PixelsUtil;
import com.nortebex.utils.TimeUtil;
import com.nortebex.view.refresh.PullToRefreshBase;
import com.nortebex.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ActivityFragment extends BaseFragment implements AbsListView.OnScrollListener, View.OnClickListener, AdapterView.OnItemClickListener {
	private Activity activity;
	private PullToRefreshListView refreshlv;
	private List<ActivityModel> list = new ArrayList<ActivityModel>();
	private ActivityAdapter adapter;
	/**
	 * Formatted time of the last successful response; initPullToRefreshList uses it to restore the
	 * header label when the view is rebuilt.
	 */
	private String lastRefreshTime;
	private TextView etInput;
	private Drawable divider;
	/**
	 * page is the last page number asked for. onScrollStateChanged raises it before a load-more
	 * request, and a failed request lowers it again.
	 */
	private int transparent, dividerHeight, page;
	/**
	 * isLast stops load-more once the server has no more items. isRequest is the single in-flight
	 * flag: sendRequest sets it and both callbacks clear it.
	 */
	private boolean isLast, isRequest;
	/**
	 * Written by onScroll and read by onScrollStateChanged.
	 */
	boolean isBottom;
	private TsPopDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
		divider = activity.getResources().getDrawable(R.drawable.ic_divider_tansp);
		transparent = activity.getResources().getColor(R.color.transparent);
		// Divider height of 10 dp, converted to pixels for this device.
		dividerHeight = new PixelsUtil().dip2px(activity, 10);
		// The adapter shares the same list instance that sendRequest clears and fills, so
		// notifyDataSetChanged is enough to redraw.
		adapter = new ActivityAdapter(activity, list);

		dialog = new TsPopDialog(activity);
		dialog.setCallBack(new PopDialog.CallBack() {
			@Override
			public void callBack(String model, String name) {
				// The model "teacher" opens the teacher screen; any other value, null included,
				// opens the student search screen. Both pass act "1".
				if ("teacher".equals(model)) {
					Intent in = new Intent(activity, TeacherActivity.class);
					in.putExtra("act", "1");
					startActivity(in);
					activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					Intent in = new Intent(activity, StudentSearchActivity.class);
					in.putExtra("act", "1");
					startActivity(in);
					activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onContentCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		addContentView(R.layout.activity_fragment);
		etInput = (TextView) vgContainer.findViewById(R.id.home_et_search);
		etInput.setOnClickListener(this);
		vgContainer.findViewById(R.id.home_tv_search).setOnClickListener(this);
		vgContainer.findViewById(R.id.home_tv_public).setOnClickListener(this);
		refreshlv = (PullToRefreshListView) vgContainer.findViewById(R.id.common_lv);
		initPullToRefreshList();
		
		// The list field outlives the view, so rebuilding the view does not fetch the data again.
		if (list.size() == 0) {
			sendRequest(0, 1);
		}
	}

	@Override
	public void onResume() {
		if (Config.actRefresh) {
			// The static flag is cleared first, so a single set of the flag triggers one reload.
			Config.actRefresh = false;
			sendRequest(0, 1);
		}
		super.onResume();
	}

	private void initPullToRefreshList() {
		refreshlv.getmPullableView().setAdapter(adapter);
		refreshlv.getmPullableView().setOnItemClickListener(this);
		refreshlv.getmPullableView().setOnScrollListener(this);
		refreshlv.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		// Restores the "last updated" label after the view is recreated.
		if (lastRefreshTime != null) {
			refreshlv.onRefreshComplete(getResources().getString(R.string.pull_to_refresh_last_updatetime_label, lastRefreshTime));
		}

		refreshlv.getmPullableView().setCacheColorHint(transparent);
		refreshlv.getmPullableView().setDivider(divider);
		refreshlv.getmPullableView().setDividerHeight(dividerHeight);
		refreshlv.getmPullableView().setSelector(R.color.transparent);
		refreshlv.getmPullableView().setVerticalFadingEdgeEnabled(false);
		refreshlv.getmPullableView().setVerticalScrollBarEnabled(false);
		refreshlv.setOnRefreshHeaderListener(new PullToRefreshBase.OnRefreshHeaderListener() {
			@Override
			public void onRefreshHeader() {
				// A pull-down always reloads from page 1.
				if (!isRequest) {
					sendRequest(0, 1);
				}
			}
		});
	}

	/**
	 * which selects the request: case 0 posts page_num and a page size of 10. The same which value
	 * is passed to post and comes back in onFailure.
	 */
	public void sendRequest(final int which, final int page_num) {
		// A call made while another request is in flight is dropped, not queued.
		if (!isRequest) {
			isRequest = true;
			AjaxParams params = new AjaxParams();
			String url = null;
			switch (which) {
			case 0:
				params.put("page", "" + page_num);
				params.put("pagesize", "10");
				url = Config.newsPace + "/api/activity/list";
				break;
			}
			showLoading();
			FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {
				@Override
				public void onSuccess(HttpResult t) {
					System.out.println("HttpResult->" + t.baseJson);
					isRequest = false;
					dismissLoading();
					// The refresh time changes on every response that reaches onSuccess, even when
					// its status is bad.
					lastRefreshTime = TimeUtil.getFormatDateTime(System.currentTimeMillis());
					refreshlv.onRefreshComplete(getResources().getString(R.string.pull_to_refresh_last_updatetime_label, lastRefreshTime));
					JsonResult result = JsonResult.fromString(t.baseJson);
					if (CheckUtil.checkStatusOk(result.status)) {
						PageResult<ActivityModel> data_page = result.get(new TypeToken<PageResult<ActivityModel>>() {
						});
						// Loading page 1 resets the paging state and empties the list, so a
						// refresh replaces the rows instead of adding to them.
						if (page_num == 1) {
							ActivityFragment.this.page = 1;
							isLast = false;
							list.clear();
						}
						if (data_page.list == null || data_page.list.size() == 0) {
							isLast = true;
						} else {
							list.addAll(data_page.list);
							// The total comes from the first item of the new page. For example, 10
							// rows already shown plus 10 new rows gives 20, which is at least a
							// totalcount of 20, so isLast is set.
							if (list.size() >= data_page.list.get(0).totalcount) {
								isLast = true;
							}
						}
						adapter.notifyDataSetChanged();
					} else {
						// A bad status undoes the page++ from onScrollStateChanged; a page-1
						// reload raised nothing, so it leaves page as it is.
						if (page_num > 1) {
							ActivityFragment.this.page--;
						}
					}
				}

				@Override
				public void onFailure(int which, Throwable throwable) {
					isRequest = false;
					refreshlv.onRefreshComplete();
					dismissLoading();
					// A network failure rolls back a load-more increment in the same way as a bad
					// status, then shows a short toast.
					if (page_num > 1) {
						ActivityFragment.this.page--;
					}
					Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
				}
			}, which);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True once the last visible row reaches the end of the list; for example, first 5 plus 5
		// visible is at least 10 total.
		if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
			isBottom = true;
		} else {
			isBottom = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Runs on every scroll-state change while the list is at the bottom. page goes up before
		// the call so that the callbacks can roll it back.
		if (isBottom && (!isLast) && (!isRequest)) {
			page++;
			sendRequest(0, page);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The search field and the search button both fall through to the vote screen, with from
		// set to 1.
		case R.id.home_et_search:
		case R.id.home_tv_search:
			Intent in = new Intent(activity, ActivityVoteActivity.class);
			in.putExtra("from", 1);
			in.putExtra("act", "1");
			startActivity(in);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.home_tv_public:
			dialog.showAsDropDown(v);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// An item with wqcount above 1 goes straight to the past-works screen. Otherwise
		// pagerendtime and then endtime are compared, as epoch milliseconds, with the current
		// time.
		if (list.get(position).wqcount > 1) {
			Intent in = new Intent(activity, ActivityOldActivity.class);
			in.putExtra("title", list.get(position).title);
			in.putExtra("id", ""+list.get(position).id);
			startActivity(in);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			// While pagerendtime is still ahead, the item opens the pager screen with its id and
			// picture.
			if (list.get(position).pagerendtime > System.currentTimeMillis()) {
				Intent in = new Intent(activity, ActivityPagerActivity.class);
				in.putExtra("id", "" + list.get(position).id);
				in.putExtra("pic", list.get(position).pic);
				startActivity(in);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				if (list.get(position).endtime > System.currentTimeMillis()) {
					// 截止时间未到，继续投
					Intent in = new Intent(activity, ActivityVoteActivity.class);
					in.putExtra("id", "" + list.get(position).id);
					in.putExtra("actId", "" + list.get(position).id);
					in.putExtra("pic", list.get(position).pic);
					startActivity(in);
					activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					// Once both times have passed, the item opens the same past-works screen as
					// the wqcount case.
					Intent in = new Intent(activity, ActivityOldActivity.class);
					in.putExtra("title", list.get(position).title);
					in.putExtra("id", ""+list.get(position).id);
					startActivity(in);
					activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		}
	}
}
