/*
 * Shows a teacher's profile page for the user number passed in the launching intent. It loads the
 * profile with one POST to the user detail endpoint and renders it through showDataToView. The
 * follow flag comes from the caller's intent and is copied onto the loaded model, then focus()
 * flips it after each successful follow or unfollow call. Clicks open the teacher's published
 * works, toggle following, or open a chat. On finish, the list position and the current follow
 * flag are returned to the caller, and the teacher keys written to preferences are cleared.
 */
package com.nortebex.ui.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelin.opp.im.activity.msg.ChartActivity;
import com.zenlelin.opp.im.dialog.DialogLoading;
import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.utils.ContantsUtil;
import com.zenlelin.opp.im.utils.HttpServiceUtil;
import com.zenlelin.opp.im.utils.JsonResult;
import com.zenlelin.opp.im.widget.audio.AudioPlayWidget;
import com.google.gson.Gson;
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
import com.nortebex.model.TeacherModel;
import com.nortebex.utils.SPHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师个人信息
 * 
 */
public class TeacherPersonActivity extends BaseActivity {

	private TextView tvName, tvAge, tvRemark, tvSign, focusView;
	private AudioPlayWidget tvVoice;// 语音签名
	private LinearLayout bottom, left, right;
	private ImageView ivBig;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private Activity activity;

	private String personUrl = Config.newsPace + "/api/user/detail";

	private String userno;

	/**
	 * Null until the detail request succeeds; the click handlers and doFinish check it before they
	 * read it.
	 */
	private TeacherModel model;

	private DialogLoading loading;

	/**
	 * Row index supplied by the caller and returned unchanged in doFinish, so the caller can tell
	 * which item to update.
	 */
	private int position;

	/**
	 * Follow state supplied by the caller; after parsing it overwrites whatever isFocus the detail
	 * response produced.
	 */
	private boolean isFocus;
	private SPHelper sp;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.teacher_person_activity);
		sp = SPHelper.make(getApplicationContext());
		activity = this;
		loading = new DialogLoading(activity);
		initOption();
		Intent intent = getIntent();
		userno = intent.getStringExtra("userno");
		position = intent.getIntExtra("position", 0);
		isFocus = intent.getBooleanExtra("isFocus", false);
		tvName = (TextView) findViewById(R.id.tp_tv_name);
		focusView = (TextView) findViewById(R.id.tp_tv_att);
		tvAge = (TextView) findViewById(R.id.tp_tv_id);
		tvRemark = (TextView) findViewById(R.id.tp_tv_remark);
		tvSign = (TextView) findViewById(R.id.tp_tv_sign);
		tvVoice = (AudioPlayWidget) findViewById(R.id.mine_ll_voice);
		ivBig = (ImageView) findViewById(R.id.tp_iv_img);
		bottom = (LinearLayout) findViewById(R.id.tp_ll_b);
		left = (LinearLayout) findViewById(R.id.tp_ll_left);
		right = (LinearLayout) findViewById(R.id.tp_ll_right);
		findViewById(R.id.tp_tv_work).setOnClickListener(this);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		tvTitle.setText("个人主页");
		// Request type 0 is the only one handled, and it loads the profile.
		sendRequest(0);
	}

	private void initOption() {
		// The placeholder, empty-URI and failure images are all the same teacher background;
		// images are cached in memory and on disk and downsampled by powers of two.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.test_teacher_bg)
				.showImageForEmptyUri(R.drawable.test_teacher_bg)
				.showImageOnFail(R.drawable.test_teacher_bg).cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * For any which other than 0, url stays null. The same value goes to post and comes back as
	 * t.which, so onSuccess parses data only for the profile request.
	 */
	private void sendRequest(int which) {
		showLoading();
		AjaxParams params = new AjaxParams();
		String url = null;
		switch (which) {
		case 0:
			params.put("userno", userno);
			url = personUrl;
			break;
		}
		FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult t) {
				System.out.println("HttpResult-------------------->"
						+ t.baseJson);
				dismissLoading();
				JSONObject obj;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(TeacherPersonActivity.this, "数据解析有误",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Accepts either the shared OK status or a resultcode of 9; any other reply shows
				// the server's msg text.
				if (obj.optInt("status") == CheckUtil.STATUS_OK
						|| obj.optInt("resultcode") == 9) {
					if (t.which == 0) {
						Gson gson = new Gson();
						model = gson.fromJson(obj.optString("data"),
								TeacherModel.class);
						// Gson yields null when data is missing, because optString then returns an
						// empty string; in that case the views stay unfilled.
						if (model != null) {
							model.isFocus = isFocus;
							showDataToView(model);
						}
					}
				} else {
					Toast.makeText(TeacherPersonActivity.this,
							obj.optString("msg"), Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				dismissLoading();
				Toast.makeText(TeacherPersonActivity.this, "网络有误",
						Toast.LENGTH_SHORT).show();
			}
		}, which);
	}

	/**
	 * subject is 1-based into subject_str and 0 means none, so 2 picks the music label.
	 * isfixed_addr 1 appends the fixed-location tag, so subject 1 with isfixed_addr 1 gives the
	 * art label followed by that tag.
	 */
	private void showDataToView(TeacherModel model) {
		String[] subject_str = { "美术", "音乐", "其他" };
		imageLoader.displayImage(model.avatar, ivBig, options);
		tvName.setText(model.username);
		tvAge.setText(model.age + "岁");
		if (CheckUtil.checkEquels(model.sex, "男")) {
			tvAge.setBackgroundResource(R.drawable.icon_man_mark);
		} else {
			tvAge.setBackgroundResource(R.drawable.icon_girl_mark);
		}

		if (model.isfixed_addr == 1) {
			if (model.subject != 0)
				tvRemark.setText(subject_str[model.subject - 1] + "   定点教学");
			else {
				tvRemark.setText("   定点教学");
			}
		} else {
			if (model.subject != 0)
				tvRemark.setText(subject_str[model.subject - 1]);
			else {
				tvRemark.setText("");
			}
		}

		// The voice widget is only made visible here and never hidden, so with no voice signature
		// it keeps its layout default.
		if (model.voiceSignature != null) {
			tvVoice.setVisibility(View.VISIBLE);
			tvVoice.setUrl(model.voiceSignature);
			tvVoice.setLength(model.voiceLength);
		}
		tvSign.setText(model.signature);
		// Hides the follow and chat bar when the profile belongs to the logged-in user.
		if (ContantsUtil.userno.equals(model.userno)) {
			bottom.setVisibility(View.GONE);
		} else {
			bottom.setVisibility(View.VISIBLE);
		}
		// The filled heart with the unfollow label marks a followed teacher; focus() sets the same
		// pair after each successful toggle.
		if (model.isFocus) {
			focusView.setText("取消关注");
			focusView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.home_item_love_p, 0, 0, 0);
		} else {
			focusView.setText("关注");
			focusView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.home_item_love, 0, 0, 0);
		}
	}

	@Override
	protected void doFinish() {
		// Always returns RESULT_OK with the position. isFocus is added only if the profile loaded,
		// so the caller gets just the position when it did not. It also resets the two preference
		// keys written by the works button.
		Intent intent = new Intent();
		intent.putExtra("position", position);
		if (model != null) {
			intent.putExtra("isFocus", model.isFocus);
		}
		setResult(RESULT_OK, intent);
		sp.setStringData("teacherUserno", "");//清空当前查看的老师编号
		sp.setBooleanData("isTeacher", false);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tp_tv_work:
			// Stores the viewed teacher's number and a teacher flag before MyPublicActivity opens
			// with from 0; doFinish resets both keys.
			sp.setStringData("teacherUserno", userno);
			sp.setBooleanData("isTeacher", true);
			Intent pub = new Intent(activity, MyPublicActivity.class);
			pub.putExtra("from", 0);
			startActivity(pub);
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.tp_ll_left:
			// Clicks before the profile loads are ignored, because focus() reads model.
			if (model != null)
				focus();
			break;
		case R.id.tp_ll_right:
			if (model == null)
				break;
			Intent intent = new Intent(this, ChartActivity.class);
			Bundle bundle = new Bundle();
			// The chat gets the model id as uid, hid as username, and chat type 1.
			bundle.putLong("uid", model.id.intValue());
			bundle.putString("username", model.hid);
			bundle.putString("nickname", model.nickname);
			bundle.putString("avatar", model.avatar);
			bundle.putInt("chartType", 1);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
		// The base handler runs after every case, including clicks that were ignored.
		super.onClick(v);
	}

	/** 关注/取消关注 */
	private void focus() {
		// Calls removeFocus or addFocus depending on the current model.isFocus, sending destUid as
		// model.id. Only an OK status flips the flag and updates the label and heart icon;
		// otherwise a failure toast shows and the state is kept. Both outcomes dismiss the loading
		// dialog.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("destUid", model.id);
		loading.show();
		if (model.isFocus) {
			HttpServiceUtil.request(Config.newsPace + "/api/friend/removeFocus", "post",
					params, new HttpServiceUtil.CallBack() {
						public void callback(JsonResult result) {
							loading.dismiss();
							if (CheckUtil.checkStatusOk(result.status)) {
								model.isFocus = false;
								focusView.setText("关注");
								focusView
										.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.home_item_love, 0,
												0, 0);
								Toast.makeText(activity, "取消关注成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(activity, "取消关注失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		} else {
			HttpServiceUtil.request(Config.newsPace + "/api/friend/addFocus", "post", params,
					new HttpServiceUtil.CallBack() {
						public void callback(JsonResult result) {
							loading.dismiss();
							if (CheckUtil.checkStatusOk(result.status)) {
								model.isFocus = true;
								focusView.setText("取消关注");
								focusView
										.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.home_item_love_p, 0,
												0, 0);
								Toast.makeText(activity, "关注成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(activity, "关注失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}
}
