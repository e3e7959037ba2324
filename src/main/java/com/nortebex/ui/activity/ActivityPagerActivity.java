/*
 * Shows the details of one activity, identified by the "id" intent extra. onCreate binds the views
 * and calls sendRequest(0), which posts the id to the detail endpoint. On a good status the JSON
 * is turned into an ActivityDetailModel and showDataToView fills the image, texts and date ranges.
 * onClick opens the full detail screen, or, only once showDataToView has attached a listener to
 * the state label, the submission screen for the student identity. The isRequest flag, shared by
 * sendRequest and its callbacks, blocks overlapping requests.
 */
package com.nortebex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortebex.config.Config;
import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.utils.JsonResult;
import com.nortebex.R;
import com.nortebex.common.BaseActivity;
import com.nortebex.http.AjaxCallBack;
import com.nortebex.http.AjaxParams;
import com.nortebex.http.FinalHttp;
import com.nortebex.http.entryhandler.HttpResult;
import com.nortebex.model.ActivityDetailModel;
import com.nortebex.utils.SPHelper;
import com.nortebex.utils.TimeUtil;

import net.tsz.afinal.FinalBitmap;

public class ActivityPagerActivity extends BaseActivity{
	private Activity activity;
	private FinalBitmap fb;
	private Bitmap bm;
	private SPHelper sp;
	private ImageView ivImg;
	private TextView tvTopic,tvTake,tvState,tvDetail,tvPager,tvStart,tvAddr;
	
	/**
	 * Set true when a request starts and reset in both onSuccess and onFailure; until one of them
	 * runs, further sendRequest calls return at once.
	 */
	private boolean isRequest;
	private String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_pager_activity);
		
		activity = this;
		fb = FinalBitmap.create(getApplicationContext());
		// Decoded once here and passed to every fb.display call in showDataToView.
		bm = BitmapFactory.decodeResource(getResources(), R.drawable.test_002);
		sp = SPHelper.make(getApplicationContext());
		// May be null if the caller gave no extra; it is still sent as activityid and forwarded on
		// both click paths.
		id = getIntent().getStringExtra("id");
		tvTitle.setText("活动详情");
		
		ivImg = (ImageView) findViewById(R.id.activity_iv_img);
		tvTopic = (TextView)findViewById(R.id.activity_tv_title);
		tvTake = (TextView)findViewById(R.id.activity_tv_take);
		tvState = (TextView)findViewById(R.id.activity_tv_state);
		tvDetail = (TextView)findViewById(R.id.activity_tv_detail);
		tvPager = (TextView)findViewById(R.id.activity_tv_pager);
		tvStart = (TextView)findViewById(R.id.activity_tv_start);
		tvAddr = (TextView)findViewById(R.id.activity_tv_addr);
		
		tvDetail.setOnClickListener(this);
		
		//请求网络获取特定数据
		sendRequest(0);
	}
	
	private void showDataToView(ActivityDetailModel model){
		//显示数据到界面
		//显示图片
		System.out.println("model.pic->"+model.pic);
		// When the server omits pic, the image URL the caller passed in the "pic" extra is used
		// instead.
		if(model.pic==null)model.pic = getIntent().getStringExtra("pic");
		fb.display(ivImg, model.pic,  800,  800, null, bm);
		tvTopic.setText(model.title);
		tvTake.setText(model.content);
		// Server times are in milliseconds, as in the activity list. Only while the submission
		// period is still open does the state label become clickable.
		if(model.pagerendtime>System.currentTimeMillis()){
			tvState.setText("马上投稿");
			tvState.setOnClickListener(this);
		}else tvState.setText("投票中");
		
		tvPager.setText("征稿时间："+TimeUtil.getFormatDate(model.pagerstarttime)+"至"+TimeUtil.getFormatDate(model.pagerendtime));
		tvStart.setText("活动时间："+TimeUtil.getFormatDate(model.starttime)+"至"+TimeUtil.getFormatDate(model.endtime));
		tvAddr.setText("活动地址："+model.address);
	}
	
	private void sendRequest(int which){
		if(isRequest)return;
		isRequest = true;
		AjaxParams params;
		String url = null;
		
		//显示进度条
		showLoading();
		params = new AjaxParams();
		// Only case 0 sets url; any other value leaves it null.
		switch (which) {
		case 0:
			params.put("activityid", id);
			url = Config.newsPace + "/api/activity/detail";
			break;
		}
		//发送网络请求
		FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult t) {
				System.out.println("HttpResult->" + t.baseJson);
				isRequest = false;
				dismissLoading();
				JsonResult jr = JsonResult.fromString(t.baseJson);
				// On a bad status only a toast appears, so the views keep their layout defaults
				// and the state label gets no click listener.
				if (CheckUtil.checkStatusOk(jr.status)) {// 数据加载正常
					ActivityDetailModel model = jr.get(ActivityDetailModel.class);
					showDataToView(model);
				} else {// 数据不正常
					Toast.makeText(activity, jr.message, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				isRequest = false;
				dismissLoading();
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, which);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_tv_detail:
			Intent detail = new Intent(activity, ActivityDetailActivity.class);
			detail.putExtra("pic", getIntent().getStringExtra("pic"));
			detail.putExtra("id", id);
			startActivity(detail);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.activity_tv_state://投稿
			// The default "1" means a missing identity preference counts as a student.
			if("1".equals(sp.getStringData("identity", "1"))){//学生
				Intent intent = new Intent(this, ActivityPublicActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}else{
				Toast.makeText(this, "老师不能投稿哦", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		// Runs after the switch for every click, including the two ids handled above.
		super.onClick(v);
	}
	
}
