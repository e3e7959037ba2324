/*
 * Lists the works of one activity, whose id arrives in the "id" extra, as rows of two, loading ten
 * per page with iswq set to 1. onCreate loads page 1, and a scroll that ends at the bottom loads
 * the next page. Each response is parsed with JSONObject, and its "list" field is parsed with
 * Gson. New works are added in order to a flat list, which the adapter uses for the full-screen
 * viewer, and also grouped into two-item rows. A running item count, compared with the server's
 * totalCount, decides when paging stops.
 */
package com.nortebex.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenlelin.opp.im.utils.CheckUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortebex.R;
import com.nortebex.common.BaseActivity;
import com.nortebex.config.Config;
import com.nortebex.http.AjaxCallBack;
import com.nortebex.http.AjaxParams;
import com.nortebex.http.FinalHttp;
import com.nortebex.http.entryhandler.HttpResult;
import com.nortebex.model.HomeModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOldActivity extends BaseActivity implements AbsListView.OnScrollListener {
	private Activity activity;
	private String listUrl = Config.newsPace + "/api/work/list";
	/**
	 * list holds the one- or two-item rows the adapter draws; mlist holds the same works flat and
	 * in order.
	 */
	private List<HomeModel[]> list = new ArrayList<HomeModel[]>();
	private ActivityOldAdapter adapter;
	private ListView lv;
	/**
	 * totalcount counts the items received since the last page-1 load.
	 */
	private int page, totalcount;
	private boolean isLast, isRequest;
	boolean isBottom;
	private List<HomeModel> mlist = new ArrayList<HomeModel>();

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_old);
		activity = this;

		tvTitle.setText(getIntent().getStringExtra("title"));
		lv = (ListView) findViewById(R.id.common_lv);
		adapter = new ActivityOldAdapter(this, list);
		lv.setAdapter(adapter);
		lv.setOnScrollListener(this);
		sendRequest(0, 1);
	}

	private void sendRequest(final int which, final int num) {
		// There is no in-flight check here. onCreate calls this once, and onScrollStateChanged
		// checks isRequest before calling.
		isRequest = true;
		showLoading();
		AjaxParams params = new AjaxParams();
		String url = null;
		switch (which) {
		case 0:
			params.put("actid", getIntent().getStringExtra("id"));
			params.put("iswq", "1");
			params.put("page", "" + num);
			params.put("pagesize", "10");
			url = listUrl;
			break;
		}
		FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult t) {
				System.out.println("HttpResult->" + t.baseJson);
				isRequest = false;
				dismissLoading();

				JSONObject obj = null;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, "数据解析有误", Toast.LENGTH_SHORT).show();
					if (page > 1) {
						page--;
					}
					return;
				}
				if (obj.optInt("status") == CheckUtil.STATUS_OK) {
					// t.which carries back the which value that was passed to post.
					if (t.which == 0) {
						JSONObject data = obj.optJSONObject("data");
						Gson gson = new Gson();
						List<HomeModel> lst = gson.fromJson(data.optString("list"), new TypeToken<List<HomeModel>>() {
						}.getType());
						// Page 1 clears both lists and the running count together, so they stay in
						// step.
						if (num == 1) {
							page = 1;
							isLast = false;
							totalcount = 0;
							mlist.clear();
							list.clear();
						}
						if (lst.size() == 0) {
							isLast = true;
						} else {
							HomeModel[] m;
							int size = lst.size();
							mlist.addAll(lst);
							// rows of two items; an odd last item gets a row of its own
							if (size % 2 == 0) {
								for (int i = 0; i < size / 2; i++) {
									m = new HomeModel[] { lst.get(2 * i), lst.get(2 * i + 1) };
									list.add(m);
								}
							} else {
								// For 5 items this makes rows (0,1) and (2,3), and item 4 gets a
								// row of its own.
								for (int i = 0; i < (size - 1) / 2; i++) {
									m = new HomeModel[] { lst.get(2 * i), lst.get(2 * i + 1) };
									list.add(m);
								}
								m = new HomeModel[] { lst.get(size - 1) };
								list.add(m);
							}

							System.out.println("lst.size()->" + lst.size());

							// For example, 10 items and then 3 more gives 13, which is at least a
							// totalCount of 13, so isLast is set.
							totalcount += size;
							if (totalcount >= data.optInt("totalCount")) {
								isLast = true;
							}
						}
						// Hands the adapter the flat list, which it uses to build the image and
						// caption lists for the viewer.
						adapter.mlist = mlist;
						adapter.notifyDataSetChanged();
					}
				} else {
					if (page > 1) {
						page--;
					}
					// A bad status shows the server's "message" field as a toast.
					Toast.makeText(activity, obj.optString("message"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				isRequest = false;
				dismissLoading();
				if (page > 1) {
					page--;
				}
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, which);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
			isBottom = true;
		} else {
			isBottom = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (isBottom && (!isLast) && (!isRequest)) {
			page++;
			sendRequest(0, page);
		}
	}
}
