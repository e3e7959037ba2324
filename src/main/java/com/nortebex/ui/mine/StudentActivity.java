/*
 * Shows a user's profile page: a header with the person's details above a paged list of their
 * uploaded works. onCreate puts the header into the list and hides the add-friend and message bar
 * when the page belongs to the signed-in user. It then sends two posts, one for the profile and
 * one for the first list page. sendRequest builds parameters per request code, and its callback
 * branches on the same code, either filling the header through showDataToView or appending to the
 * list shared with StudentAdapter. The scroll callbacks use page, isLast and isRequest to ask for
 * one more page at a time, and the two bottom buttons send a contact request or open a chat.
 */
package com.nortebex.ui.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.zenlelin.opp.im.activity.msg.ChartActivity;
import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.utils.ContantsUtil;
import com.zenlelin.opp.im.utils.ThreadUtil;
import com.zenlelin.opp.im.widget.audio.AudioPlayWidget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nortebex.R;
import com.nortebex.common.BaseActivity;
import com.nortebex.config.Config;
import com.nortebex.http.AjaxCallBack;
import com.nortebex.http.AjaxParams;
import com.nortebex.http.FinalHttp;
import com.nortebex.http.entryhandler.HttpResult;
import com.nortebex.model.HomeModel;
import com.nortebex.model.TeacherModel;
import com.nortebex.utils.SPHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentActivity extends BaseActivity implements AbsListView.OnScrollListener {

	private String personUrl = Config.newsPace + "/api/user/detail";
	private String listUrl = Config.newsPace + "/api/work/list";

	private TeacherModel model;
	private ListView lv;
	private View head;
	private TextView tvName, tvAge, tvRemark, tvShake, tvSign, addFriend,
			privateMessage;
	private AudioPlayWidget tvVoice;
	private LinearLayout bottom;
	private ImageView ivBig;

	private SPHelper sp;
	private String userno;
	private StudentAdapter adapter;
	private Activity activity;

	/**
	 * Backing rows, shared by reference with the adapter; the request callback clears or appends
	 * to it and then calls notifyDataSetChanged.
	 */
	private List<HomeModel> list = new ArrayList<HomeModel>();
	/**
	 * Set on every scroll; true when the last row, header included, is on screen.
	 */
	boolean isBottom;
	/**
	 * isLast stops paging once everything is loaded; isRequest blocks another page load while a
	 * request is in flight.
	 */
	private boolean isLast, isRequest;
	/**
	 * Number of the last list page asked for; starts at 0 and becomes 1 when the first page
	 * arrives.
	 */
	private int page;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.student_person_activity);
		tvTitle.setText("个人主页");
		sp = SPHelper.make(getApplicationContext());
		activity = this;
		userno = getIntent().getStringExtra("userno");
		initOption();
		head = getLayoutInflater().inflate(R.layout.student_person_head, null);
		lv = (ListView) findViewById(R.id.common_lv);
		// The adapter gets this same list instance, so changes made in the callback reach it
		// without handing the list over again.
		adapter = new StudentAdapter(activity, list);
		// The header is added before setAdapter, since older Android versions reject header views
		// added after an adapter is set.
		lv.addHeaderView(head);
		lv.setAdapter(adapter);
		lv.setOnScrollListener(this);

		tvName = (TextView) head.findViewById(R.id.tp_tv_name);
		tvAge = (TextView) head.findViewById(R.id.tp_tv_age);
		tvRemark = (TextView) head.findViewById(R.id.tp_tv_remark);
		tvSign = (TextView) head.findViewById(R.id.tp_tv_sign);
		tvVoice = (AudioPlayWidget) head.findViewById(R.id.tp_tv_voice);
		ivBig = (ImageView) head.findViewById(R.id.tp_iv_img);
		// These three views come from the activity layout rather than the header, so they stay
		// outside the scrolling list.
		addFriend = (TextView) findViewById(R.id.tp_tv_att);
		privateMessage = (TextView) findViewById(R.id.tp_tv_m);
		bottom = (LinearLayout) findViewById(R.id.tp_ll_b);

		head.findViewById(R.id.tp_tv_shake).setOnClickListener(this);

		// On the signed-in user's own page the friend and message actions are hidden; userno comes
		// from the intent extra and is compared with the number held in ContantsUtil.
		if (!userno.equals(ContantsUtil.userno)) {
			findViewById(R.id.tp_ll_left).setOnClickListener(this);
			findViewById(R.id.tp_ll_right).setOnClickListener(this);
		} else {
			bottom.setVisibility(View.GONE);
			findViewById(R.id.bottom_layout).setVisibility(View.GONE);
		}
		// Code 0 loads the profile and code 1 loads page 1 of the list; both run together and
		// share isRequest, so whichever finishes first clears it.
		sendRequest(0, 0);
		sendRequest(1, 1);
	}

	private void initOption() {
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_student_avatar)
				.showImageForEmptyUri(R.drawable.default_student_avatar)
				.showImageOnFail(R.drawable.default_student_avatar)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build(); // 创建配置过的DisplayImageOption对象
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Posts one request, code 0 for the profile or 1 for a list page, passing which as the last
	 * argument of post; the callback reads the code back from t.which. Any other code leaves url
	 * null.
	 */
	private void sendRequest(int which, final int page_num) {
		isRequest = true;
		showLoading();
		AjaxParams params = new AjaxParams();
		String url = null;
		switch (which) {
		case 0:
			params.put("userno", userno);
			url = personUrl;
			break;
		case 1:
			params.put("myuserno", userno);
			params.put("page", page_num + "");
			params.put("pagesize", "10");
			url = listUrl;
			break;
		default:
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
					Toast.makeText(StudentActivity.this, "数据解析有误",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// A reply counts as success when status equals CheckUtil.STATUS_OK or resultcode
				// is 9; otherwise the server's msg is shown.
				if (obj.optInt("status") == CheckUtil.STATUS_OK
						|| obj.optInt("resultcode") == 9) {
					if (t.which == 0) {
						Gson gson = new Gson();
						model = gson.fromJson(obj.optString("data"),
								TeacherModel.class);
						System.out.println("model->" + (model == null));
						if (model != null) {
							showDataToView(model);
						}
					} else {
						JSONObject data = obj.optJSONObject("data");
						Gson gson = new Gson();
						List<HomeModel> lst = gson.fromJson(
								data.optString("list"),
								new TypeToken<List<HomeModel>>() {
								}.getType());
						// Page 1 is a fresh load, so it resets the counter and drops old rows; a
						// reload therefore does not duplicate items.
						if (page_num == 1) {
							page = 1;
							isLast = false;
							list.clear();
						}
						if (lst.size() != 0) {
							list.addAll(lst);
							// Example: with totalCount 25 and pages of 10, pages 1 and 2 give 20
							// rows, and page 3 adds 5, so 25 >= 25 sets isLast.
							if (list.size() >= data.optInt("totalCount")) {
								isLast = true;
							}
						} else {
							isLast = true;
						}
						adapter.notifyDataSetChanged();
					}
				} else {
					// A failed next page steps the counter back, so the next scroll asks for it again.
					if (t.which == 1 && page > 1) {
						page--;
					}
					Toast.makeText(StudentActivity.this, obj.optString("msg"),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				isRequest = false;
				dismissLoading();
				// A network failure on a later page steps the counter back the same way, so the
				// next scroll asks for that page again.
				if (which == 1 && page > 1) {
					page--;
				}
				Toast.makeText(StudentActivity.this, "网络有误", Toast.LENGTH_SHORT)
						.show();
			}
		}, which);
	}

	/**
	 * Uses avatar if set, else headpic, and the image options show the default avatar while
	 * loading, for an empty URI and on failure. Sex chooses the icon beside the name and the age
	 * badge; any value other than the exact male string gets the female style.
	 */
	private void showDataToView(TeacherModel model) {
		if (model.avatar != null) {
			imageLoader.displayImage(model.avatar, ivBig, options);
		} else {
			imageLoader.displayImage(model.headpic, ivBig, options);
		}
		if ("男".equals(model.sex)) {
			tvName.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.mine_man, 0, 0, 0);
			tvAge.setBackgroundResource(R.drawable.icon_man_mark);
		} else {
			tvName.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.mine_female, 0, 0, 0);
			tvAge.setBackgroundResource(R.drawable.icon_girl_mark);
		}
		tvName.setText(model.username);
		tvAge.setText(model.age + "岁");
		tvRemark.setText(model.subject + "");
		tvSign.setText(model.signature);
		// Without a voice signature the player is hidden; otherwise it is shown and given the URL
		// and length.
		if (model.voiceSignature == null) {
			tvVoice.setVisibility(View.GONE);
		} else {
			tvVoice.setVisibility(View.VISIBLE);
			tvVoice.setUrl(model.voiceSignature);
			tvVoice.setLength(model.voiceLength);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tp_tv_voice:
			System.out.println("voiceSignature->" + model.voiceSignature);
			break;
		case R.id.tp_ll_left:
			if (model != null) {
				sendApply(ContantsUtil.userno, model.hid);
			}
			break;
		case R.id.tp_ll_right: // 私信
			if (model != null) {
				Intent intent = new Intent(context, ChartActivity.class);
				Bundle bundle = new Bundle();
				// id is narrowed with intValue before being stored as a long.
				bundle.putLong("uid", model.id.intValue());
				bundle.putString("username", model.hid);
				bundle.putString("nickname", model.username);
				bundle.putString("avatar", model.headpic);
				bundle.putInt("chartType", 1);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
		// super.onClick runs after the cases here, so clicks that BaseActivity handles itself
		// still reach it.
		super.onClick(v);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the header view. With firstVisibleItem 5, visibleItemCount 6 and
		// 11 rows, 5 + 6 = 11 >= 11, so isBottom is true.
		isBottom = (firstVisibleItem + visibleItemCount) >= totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page is asked for only at the end of the list, when more data exists and no
		// request is pending. page is raised before sending so a failure can step it back.
		if (isBottom && !isLast && !isRequest) {
			page++;
			sendRequest(1, page);
		}
	}

	/**
	 * Sends a contact request through the chat SDK on a worker thread, with the signed-in number
	 * as the request message. Both outcome toasts are posted through runOnUiThread because they
	 * must run on the UI thread.
	 */
	private void sendApply(final String message, final String hid) {
		ThreadUtil.thread(new ThreadUtil.CallBack() {
			@Override
			public void run() {
				try {
					EMContactManager.getInstance().addContact(hid, message);
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "发送请求成功,等待对方验证",
									Toast.LENGTH_SHORT).show();
						}
					});
				} catch (EaseMobException e) {
					e.printStackTrace();
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "请求添加好友失败",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}
}
