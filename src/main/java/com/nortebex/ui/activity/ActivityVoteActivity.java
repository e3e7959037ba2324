/*
 * Shows an activity's details and a paged, searchable grid of its submitted works, and lets the
 * user vote for a work. Every server call goes through sendRequest, whose which argument picks the
 * detail (0), list (1) or vote (2) request; the shared callback then fills the header, refills the
 * shared list or bumps a vote count. The adapter holds the same list object and reports vote taps
 * as Handler messages, which handleMessage turns into a vote request after storing the tapped row
 * in position. Scrolling to the bottom loads the next page, with page, isLast and isRequest
 * coordinating paging across callbacks.
 */
package com.nortebex.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.etsy.android.grid.StaggeredGridView;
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
import com.nortebex.model.ActivityDetailModel;
import com.nortebex.model.HomeModel;
import com.nortebex.utils.SPHelper;
import com.nortebex.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityVoteActivity extends BaseActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, Handler.Callback {

	private Activity activity;

	private FinalBitmap fb;
	/**
	 * Default image passed to fb.display for the header picture.
	 */
	private Bitmap bm;
	private Handler handler;

	private TextView tvTopic;
	private TextView tvTake;
	private TextView tvState;
	private TextView tvDetail;
	private TextView tvPager;
	private TextView tvStart;
	private TextView tvAddr;

	private ImageView ivImg;
	private EditText etInput;

	private String detailUrl = Config.newsPace + "/api/activity/detail";
	private String listUrl = Config.newsPace + "/api/work/list";
	private String voteUrl = Config.newsPace + "/api/activity/voteWork";

	private StaggeredGridView mGridView;
	private ActivityVoteAdapter adapter;
	private List<HomeModel> list = new ArrayList<HomeModel>();
	private ActivityDetailModel model;

	/**
	 * Last list page requested: incremented before a next-page request and decremented again if
	 * that request fails.
	 */
	private int page;
	/**
	 * Set once the list holds totalcount items or a page comes back empty, which stops further
	 * paging.
	 */
	private boolean isLast;
	/**
	 * True while a request is in flight, so scroll paging does not start a second one.
	 */
	private boolean isRequest;
	boolean isBottom;
	/**
	 * 0 when opened with a header and a detail request; 1 for the search-results instance that
	 * onClick starts, which has no header.
	 */
	private int from;
	/**
	 * Forwarded to the article screen; when 1, handleMessage ignores vote taps.
	 */
	private int end;

	private String id;
	private String key;
	private String actId;
	/**
	 * Index into list of the row being voted on, set by handleMessage and read both when building
	 * the vote request and when its success arrives.
	 */
	private int position;
	private SPHelper sp;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_activity);

		activity = this;
		fb = FinalBitmap.create(getApplicationContext());
		bm = BitmapFactory.decodeResource(getResources(), R.drawable.test_002);
		handler = new Handler(this);

		sp = SPHelper.make(activity.getApplicationContext());

		id = getIntent().getStringExtra("id");
		key = getIntent().getStringExtra("input");
		actId = getIntent().getStringExtra("actId");
		from = getIntent().getIntExtra("from", 0);
		end = getIntent().getIntExtra("end", 0);

		// The header is inflated and its fields bound even when from is 1; showDataToView only
		// runs after a detail request, which that case never sends.
		View v = getLayoutInflater().inflate(
				R.layout.activity_pager_activity, null);
		tvTitle.setText("活动投票");
		ivImg = (ImageView) v.findViewById(R.id.activity_iv_img);
		tvTopic = (TextView) v.findViewById(R.id.activity_tv_title);
		tvTake = (TextView) v.findViewById(R.id.activity_tv_take);
		tvState = (TextView) v.findViewById(R.id.activity_tv_state);
		tvDetail = (TextView) v.findViewById(R.id.activity_tv_detail);
		tvPager = (TextView) v.findViewById(R.id.activity_tv_pager);
		tvStart = (TextView) v.findViewById(R.id.activity_tv_start);
		tvAddr = (TextView) v.findViewById(R.id.activity_tv_addr);

		tvDetail.setOnClickListener(this);

		mGridView = (StaggeredGridView) findViewById(R.id.grid_view);
		// Only the first-level screen shows the activity header and loads its details; the list
		// request below runs in both cases.
		if (from == 0) {
			mGridView.addHeaderView(v);
			sendRequest(0, 1, key);
		}

		etInput = (EditText) findViewById(R.id.home_et_search);
		findViewById(R.id.home_subject).setOnClickListener(this);
		findViewById(R.id.home_tv_search).setOnClickListener(this);

		adapter = new ActivityVoteAdapter(this, 0, list, handler);
		mGridView.setAdapter(adapter);
		mGridView.setOnScrollListener(this);
		mGridView.setOnItemClickListener(this);

		if (key != null) {
			etInput.setHint(key);
		}
		// Loads page 1, filtered by the search keyword when one was passed in.
		sendRequest(1, 1, key);
	}

	@Override
	protected void onResume() {
		// The static flag is cleared before reloading page 1, so one set flag causes exactly one
		// refresh.
		if (Config.voteRefresh) {
			Config.voteRefresh = false;
			sendRequest(1, 1, key);
		}
		super.onResume();
	}

	private void showDataToView(ActivityDetailModel model) {
		System.out.println("model.pic->" + model.pic);
		// Falls back to the picture passed by the opening screen when the server omits one.
		if (model.pic == null) {
			model.pic = getIntent().getStringExtra("pic");
		}
		fb.display(ivImg, model.pic, 800, 800, null, bm);
		tvTopic.setText(model.title);
		tvTake.setText(model.content);
		// The times are compared with currentTimeMillis, so they are in milliseconds. The submit
		// label shows, and opens the submit screen, until the submission period ends.
		if (model.pagerendtime > System.currentTimeMillis()) {
			tvState.setText("马上投稿");
			tvState.setOnClickListener(this);
		} else {
			tvState.setText("投票中");
		}
		tvPager.setText("征稿时间：" + TimeUtil.getFormatDate(model.pagerstarttime)
				+ "至" + TimeUtil.getFormatDate(model.pagerendtime));
		tvStart.setText("活动时间：" + TimeUtil.getFormatDate(model.starttime) + "至"
				+ TimeUtil.getFormatDate(model.endtime));
		tvAddr.setText("活动地址：" + model.address);
	}

	/**
	 * Builds parameters for the chosen request type and posts it, passing which as the last
	 * argument; the callback branches on result.which. num is the list page (ignored for types 0
	 * and 2), and key is the keyword for this request only.
	 */
	private void sendRequest(final int which, final int num, final String key) {

		isRequest = true;
		showLoading();
		AjaxParams params = new AjaxParams();
		String url = null;
		switch (which) {
		case 0:
			params.put("activityid", id);
			url = detailUrl;
			break;
		case 1:
			if (key != null) {
				params.put("keyword", key);
			}
			if (actId != null) {
				params.put("actid", actId);
			}
			params.put("activity_id", "1");
			params.put("page", "" + num);
			params.put("pagesize", "10");
			url = listUrl;
			break;
		case 2:
			// Requires position to be set first, as handleMessage does.
			params.put("workId", list.get(position).id);
			params.put("userno", sp.getStringData("userno", ""));
			url = voteUrl;
			break;
		}

		FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult result) {
				System.out.println("HttpResult->" + result.baseJson);
				isRequest = false;
				dismissLoading();

				JSONObject obj;
				try {
					obj = new JSONObject(result.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, "数据解析有误", Toast.LENGTH_SHORT).show();
					return;
				}

				// Any status other than STATUS_OK shows the server message instead of touching the
				// list.
				if (obj.optInt("status") == CheckUtil.STATUS_OK) {
					if (result.which == 0) {

						Gson gson = new Gson();
						model = gson.fromJson(obj.optString("data"),
								ActivityDetailModel.class);
						showDataToView(model);

					} else if (result.which == 1) {

						// The keyword is kept only after a successful list response, so later
						// pages reuse the last search that worked.
						ActivityVoteActivity.this.key = key;

						JSONObject data = obj.optJSONObject("data");
						Gson gson = new Gson();
						List<HomeModel> lst = gson.fromJson(
								data.optString("list"),
								new TypeToken<List<HomeModel>>() {
								}.getType());

						// Page 1 replaces the list rather than appending, which is how search and
						// refresh reset paging.
						if (num == 1) {
							page = 1;
							isLast = false;
							list.clear();
						}

						if (lst.size() != 0) {
							list.addAll(lst);
							System.out.println("lst.size()->" + lst.size());
							// Example with pagesize 10 and totalcount 23: after pages 1 and 2 the
							// list holds 20, and page 3 adds 3 so 23 >= 23 sets isLast.
							if (list.size() >= lst.get(0).totalcount) {
								isLast = true;
							}
						} else {
							isLast = true;
						}

						adapter.notifyDataSetChanged();

					} else {
						// The count is raised locally instead of reloading the list.
						list.get(position).votes++;
						adapter.notifyDataSetChanged();
						Toast.makeText(activity, "投票成功", Toast.LENGTH_SHORT).show();
					}
				} else {
					// A failed next page undoes the page++ from onScrollStateChanged.
					if (result.which == 1 && num > 1)
						page--;
					Toast.makeText(activity, obj.optString("message"), Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				isRequest = false;
				dismissLoading();
				// Same rollback as the status-failure branch, so the next bottom scroll retries
				// the same page.
				if (which == 1 && num > 1)
					page--;

				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}

		}, which);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_subject:
			doFinish();
			break;
		case R.id.home_tv_search: //搜索按钮
			String input = etInput.getText().toString().trim();
			if ("".equals(input)) {
				Toast.makeText(activity, "请输入搜索内容", Toast.LENGTH_SHORT).show();
				return;
			}
			// A search from the results screen reloads it in place; from the first screen it opens
			// a new results screen.
			if (from == 1) {
				sendRequest(1, 1, input);
				return;
			}
			Intent in = new Intent(activity, ActivityVoteActivity.class);
			in.putExtra("from", 1);
			in.putExtra("input", input);
			in.putExtra("actId", actId);
			startActivity(in);
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.activity_tv_detail:  //查看详情
			Intent detail = new Intent(activity, ActivityDetailActivity.class);
			detail.putExtra("id", id);
			startActivity(detail);
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.activity_tv_state:  //马上投稿
			Intent pub = new Intent(this, ActivityPublicActivity.class);
			// model is set here, because the submit label only gets this click listener in
			// showDataToView.
			pub.putExtra("id", model.id);
			startActivity(pub);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
		// Runs for every click that reaches the end of the switch; the empty-input and in-place
		// search paths return before it.
		super.onClick(v);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible 5 plus 5 visible rows of 10 total gives 10 >= 10, so the bottom
		// is reached.
		this.isBottom = (firstVisibleItem + visibleItemCount >= totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Requests the next page on a scroll-state change only at the bottom, while more pages
		// remain and no request is pending.
		if (isBottom && !isLast) {
			if (!isRequest) {
				page++;
				sendRequest(1, page, key);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Skips the header row, which onCreate adds only when from is 0.
		position -= mGridView.getHeaderViewsCount();
		if (position >= 0) {
			Intent article = new Intent(activity, ArticleDetailActivity.class);
			article.putExtra("end", end);
			article.putExtra("id", list.get(position).id);
			startActivity(article);
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// The adapter sends what 0 with the row index in arg1; votes are refused when end is 1
			// or the row has iswq 1.
			if (end == 1 || list.get(msg.arg1).iswq == 1) {
				return false;
			}
			position = msg.arg1;
			sendRequest(2, 0, null);
			break;
		}
		return false;
	}
}
