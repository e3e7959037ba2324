/*
 * Takes a new password twice, checks it locally, and posts it with the "phone" and "code" intent
 * extras to the password-change endpoint. The isRequest flag is set when the request starts and
 * cleared in the callback, so onClick ignores taps while a request is pending. On success the user
 * id is stored, the saved password is blanked, RESULT_OK is returned and the screen finishes;
 * otherwise ToastTool shows the status.
 */
package com.nortebex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nortebex.config.Config;
import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.utils.HttpServiceUtil;
import com.zenlelin.opp.im.utils.JsonResult;
import com.zenlelin.opp.im.utils.ToastTool;
import com.nortebex.R;
import com.nortebex.common.BaseActivity;
import com.nortebex.utils.SPHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 文件名称：SetPwdActivity.java
 * 内容摘要：设置新密码
 */
public class SetPwdActivity extends BaseActivity{
	
	
	private String updateUrl = Config.newsPace + "/api/auth/pwd/change";
	/**
	 * True from sendRequest until the callback runs, so repeated taps cannot send a second request
	 * at the same time.
	 */
	private boolean isRequest;
	
	private SPHelper sp;
	
	private Button btn; 
	private EditText etPwd,etAgain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.setpwd_activity);
		sp = SPHelper.make(getApplicationContext());
		
		tvTitle.setText("修改密码");
		
		btn = (Button) findViewById(R.id.setpwd_btn_send);
		etPwd = (EditText) findViewById(R.id.setpwd_et_pwd);
		etAgain = (EditText) findViewById(R.id.setpwd_et_again);
		btn.setOnClickListener(this);
	}
	
	/**
	 * 修改密码
	 */
	private void sendRequest(int which,final String name, final String pwd){
		showLoading();
		isRequest = true;
		
		// LinkedHashMap keeps the parameters in insertion order: userid, newpassword, code.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("userid", name);
		params.put("newpassword", pwd);
		// The code comes from the launching intent; getStringExtra gives null if the caller did
		// not put it.
		params.put("code", getIntent().getStringExtra("code"));
		HttpServiceUtil.request(updateUrl, "post", params,
				new HttpServiceUtil.CallBack() {
					@Override
					public void callback(JsonResult result) {
						dismissLoading();
						isRequest = false;
						if (CheckUtil.checkStatusOk(result.status)) {
							Toast.makeText(context, "密码修改成功,您可以登陆", Toast.LENGTH_LONG).show();
							sp.setStringData("userid", name);
							// The old saved password is cleared so it is not reused, while the
							// user id is kept under "userid".
							sp.setStringData("pwd", "");
							setResult(RESULT_OK);
							doFinish();
						} else {
							ToastTool.showToast(result.status, SetPwdActivity.this);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.setpwd_btn_send:
			if(!isRequest){
				String pwd = etPwd.getText().toString().trim();
				String again = etAgain.getText().toString().trim();
				// Both fields are trimmed first, so whitespace-only input counts as empty. Checks
				// run in order: empty, shorter than 6, mismatch; e.g. "12345"/"12345" fails on
				// length before equality is checked.
				if(!"".equals(pwd)&&!"".equals(again)){
					if(pwd.length()<6){
						Toast.makeText(this, "密码不能小于6位", Toast.LENGTH_SHORT).show();
					}else if(!pwd.equals(again)){
						Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();		
					}else{
						// The user id sent is the "phone" extra from the intent, not anything
						// typed on this screen.
						sendRequest(0,getIntent().getStringExtra("phone"),pwd);
					}
				}else{
					Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		default:
			break;
		}
	}
	
}
