/*
 * Loads one activity's details from the server and fills the header image and text fields.
 * onCreate binds the views and calls sendRequest(0), which posts the "id" extra as activityid
 * through FinalHttp. onSuccess parses the body into a JsonResult; on an OK status it maps it to
 * ActivityDetailModel for showDataToView, and otherwise it shows the server message. isRequest
 * blocks a second request at the same time and is cleared on both success and failure, together
 * with the loading indicator.
 */
package com.nortebex.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import com.nortebex.utils.TimeUtil;

import net.tsz.afinal.FinalBitmap;

/**
 * 文件名称：ActivityDetailActivity.java
 * 内容摘要：活动详细介绍
 */
public class ActivityDetailActivity extends BaseActivity {

	/**
	 * Holds this screen so the anonymous callbacks can pass it to Toast as the context.
	 */
	private Activity activity;
	private FinalBitmap fb;
	private Bitmap bm;
	private boolean isRequest;
	
	private ImageView ivImg;
	private TextView tvTheme,tvTime,tvOrg,tvCoo,tvNum;
	private TextView tvStep,tvRule;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_detail_activity);
		
		activity = this;
		
		fb = FinalBitmap.create(getApplicationContext());// 初始化FinalBitmap模块
		// Decoded once and handed to the image display call as its last argument.
		bm = BitmapFactory.decodeResource(getResources(), R.drawable.test_002);
		
		tvTitle.setText("详情介绍");
		
		ivImg = (ImageView) findViewById(R.id.activity_iv_img);
		tvTheme = (TextView) findViewById(R.id.activity_tv_theme);
		tvTime = (TextView) findViewById(R.id.activity_tv_start);
		tvOrg = (TextView) findViewById(R.id.activity_tv_organizer);
		tvCoo = (TextView) findViewById(R.id.activity_tv_co);
		tvNum = (TextView) findViewById(R.id.activity_tv_num);
		
		tvStep = (TextView) findViewById(R.id.activity_tv_step);
		tvRule = (TextView) findViewById(R.id.activity_tv_rule);
		
		sendRequest(0);
		
	}

	/**
	 * Runs only after an OK status. Each text is a label plus a value, so a null field shows as
	 * "null"; e.g. num 30 gives "活动人数：30名儿童…".
	 */
	private void showDataToView(ActivityDetailModel model){
		fb.display(ivImg, model.pic, 800,800, null, bm);
		
		tvTheme.setText("活动主题："+model.theme);
		tvTime.setText("活动时间："+TimeUtil.getFormatDate(model.starttime));
		tvOrg.setText("主办单位："+model.organizer);
		tvCoo.setText("协办单位："+model.co_organizer);
		tvNum.setText("活动人数："+model.num+"名儿童(暂定)(儿童定义:5至12岁)");
		
		tvStep.setText(model.process);
		tvRule.setText(model.rules);
	}
	
	
	/**
	 * which chooses the parameters and URL and is also passed to post, which hands it back to
	 * onFailure. Only which == 0 assigns them here.
	 */
	private void sendRequest(int which) {
		if(!isRequest){
			isRequest = true;
			showLoading();
			
			AjaxParams params = new AjaxParams();
			String url = null;
			switch (which) {
			case 0:
				// The id extra must have been put as a String, since getStringExtra returns null
				// for a missing key or one of another type.
				params.put("activityid", getIntent().getStringExtra("id"));
				url = Config.newsPace + "/api/activity/detail";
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
					JsonResult result = JsonResult.fromString(t.baseJson);
					if (CheckUtil.checkStatusOk(result.status)) {
						ActivityDetailModel model = result.get(ActivityDetailModel.class);
						showDataToView(model);
					}else{
						Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int which, Throwable throwable) {
					// Also cleared on failure, so a network error never leaves the flag set and
					// blocks later requests.
					isRequest = false;
					dismissLoading();
					Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
				}
			}, which);
		}
	}
}
