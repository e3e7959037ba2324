/*
 * Sends user feedback when the title bar's right button is clicked. The trimmed input, if
 * non-empty, is posted with the stored user number to the feedback endpoint. A request flag blocks
 * further sends until a reply or failure arrives. A successful reply closes the screen through
 * doFinish.
 */
package com.nortebex.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nortebex.R;
import com.nortebex.common.BaseActivity;
import com.nortebex.config.Config;
import com.nortebex.http.AjaxCallBack;
import com.nortebex.http.AjaxParams;
import com.nortebex.http.FinalHttp;
import com.nortebex.http.entryhandler.HttpResult;
import com.nortebex.utils.SPHelper;
import com.zenlelin.opp.im.utils.CheckUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 * 
 */
public class FeekbackActivity extends BaseActivity {

	private String feekbackUrl = Config.newsPace + "/api/feedback/add";

	private EditText etInput;
	/**
	 * True while a feedback request is in flight; both callbacks clear it, so a failed send can be
	 * retried.
	 */
	private boolean isRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.setting_feekback_activity);

		tvTitle.setText("意见反馈");
		etInput = (EditText) findViewById(R.id.setting_et_input);
		TextView tvRight = (TextView) findViewById(R.id.title_view_tv_right);
		tvRight.setText("完成");
		tvRight.setTextColor(getResources().getColor(R.color.color_666666));
		tvRight.setOnClickListener(this);

	}

	public void sendRequest(int which, String content) {
		if (isRequest) {
			return;
		}
		isRequest = true;
		AjaxParams params = new AjaxParams();
		String url = null;
		switch (which) {
		case 0:
			// If no user number is stored, an empty string is sent.
			params.put(
					"userno",
					SPHelper.make(getApplicationContext()).getStringData(
							"userno", ""));
			params.put("content", content);
			url = feekbackUrl;
			break;
		}
		showLoading();
		FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult t) {
				System.out.println("HttpResult->" + t.baseJson);
				isRequest = false;
				dismissLoading();
				JSONObject obj;
				try {
					obj = new JSONObject(t.baseJson);

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(FeekbackActivity.this, "数据解析有误",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Success closes the screen; any other status shows the server's msg and keeps the
				// input so it can be sent again.
				if (obj.optInt("status") == CheckUtil.STATUS_OK) {
					if (t.which == 0) {
						Toast.makeText(FeekbackActivity.this, "意见反馈成功",
								Toast.LENGTH_SHORT).show();
						doFinish();
						return;
					}
				} else {
					Toast.makeText(FeekbackActivity.this, obj.optString("msg"),
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				isRequest = false;
				dismissLoading();
				Toast.makeText(FeekbackActivity.this, "网络有误",
						Toast.LENGTH_SHORT).show();
			}
		}, which);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_view_tv_right:
			String input = etInput.getText().toString().trim();
			// Input made only of whitespace is rejected here, since it was trimmed above.
			if ("".equals(input)) {
				Toast.makeText(this, "请输入反馈", Toast.LENGTH_SHORT).show();
				return;
			}
			// With no break, control falls into the default case, so the base handler also
			// receives this click.
			sendRequest(0, input);
			// fall through to the base handler

		default:
			super.onClick(v);
			break;
		}
	}

}
