/*
 * Registration screen. The phone number is checked with PatternUtil, and a verification code is
 * requested with a 60-second resend countdown. The countdown is driven by a Handler and survives a
 * restart through a saved send time. On success the account is created and the chat login runs.
 * After that the login is saved and the user moves on to finish their profile: teachers go to
 * UpdateActivity and students to MyDataActivity. isRequest and the loading dialog together block
 * double submission from the first request until the final result.
 */
package com.nortebex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nortebex.R;
import com.nortebex.common.BaseActivity;
import com.nortebex.dto.LoginDto;
import com.nortebex.ui.mine.MyDataActivity;
import com.nortebex.ui.mine.UpdateActivity;
import com.nortebex.utils.PatternUtil;
import com.nortebex.utils.SPHelper;
import com.zenlelin.opp.im.tool.ChartManager;
import com.zenlelin.opp.im.tool.Preference;
import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.utils.ContantsUtil;
import com.zenlelin.opp.im.utils.HttpServiceUtil;
import com.zenlelin.opp.im.utils.JsonResult;
import com.zenlelin.opp.im.utils.ToastTool;

import java.util.HashMap;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements Handler.Callback, RadioGroup.OnCheckedChangeListener {

	private SPHelper sp;
	private Handler handler;
	private EditText etPhone, etCode, etPwd;
	private RadioButton tvTeacher, tvStudent;
	private TextView tvReSend;
	/**
	 * Seconds left in the resend countdown. A value between 1 and 59 means a countdown is running,
	 * and handleMessage decrements it once per second.
	 */
	private int second;
	private boolean isRequest; //是否已经请求网络，用于防止多次点击

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.register_activity);
		sp = SPHelper.make(getApplicationContext());
		handler = new Handler(this);
		tvTitle.setText("注册");
		etPhone = (EditText) findViewById(R.id.register_et_phone);
		etCode = (EditText) findViewById(R.id.register_et_code);
		etPwd = (EditText) findViewById(R.id.register_et_pwd);
		tvTeacher = (RadioButton) findViewById(R.id.register_tv_teacher);
		tvStudent = (RadioButton) findViewById(R.id.register_tv_student);
		tvReSend = (TextView) findViewById(R.id.register_tv_get);
		((RadioGroup) findViewById(R.id.radio_group)).setOnCheckedChangeListener(this);
		findViewById(R.id.register_btn_send).setOnClickListener(this);
		findViewById(R.id.register_rl_rule).setOnClickListener(this);
		tvReSend.setOnClickListener(this);
		tvStudent.setChecked(true);

		// codeTime is saved in whole seconds since the epoch, and 0 means no code is pending.
		int codeTime = sp.getIntData("codeTime", 0); //验证码发送时的时间戳
		// For example, a code sent 15 seconds ago gives 60 - 15 = 45, so the countdown resumes at
		// 45. When codeTime is 0 the result is a large negative number, and the check below falls
		// through to the idle text.
		second = 60 - ((int) (System.currentTimeMillis() / 1000) - codeTime);
		// A value of 60 (sent this very second) is excluded and shows the idle text.
		if (codeTime != 0 && second <= 59 && second > 0) {
			tvReSend.setText("重新发送(" + second + ")");
			handler.sendEmptyMessageDelayed(0, 1000);
		} else {
			tvReSend.setText("获取验证码");
		}
	}

	private void getCode(final String phone) {
		showLoading();
		// Set before the request starts so that both buttons ignore taps while it is in flight.
		isRequest = true;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		HttpServiceUtil.request(ContantsUtil.SEND_CODE, "post", params, new HttpServiceUtil.CallBack() {
			@Override
			public void callback(JsonResult result) {
				dismissLoading();
				isRequest = false;
				if (CheckUtil.checkStatusOk(result.status)) {
					// The phone number is saved under the key "userid" only after the server
					// accepts the code request.
					sp.setStringData("userid", phone);
					second = 60;
					tvReSend.setText("重新发送(" + second + ")");
					handler.sendEmptyMessageDelayed(0, 1000);
					// The send time is saved so that onCreate can resume the countdown if the
					// screen is recreated.
					sp.setIntData("codeTime", (int) (System.currentTimeMillis() / 1000));
					Toast.makeText(context, "验证码获取成功！", Toast.LENGTH_SHORT).show();
				} else {
					ToastTool.showToast(result.status, context);
				}
			}
		});
	}

	private void register(final String phone, String codestr, final String pwd, final int identity) {
		showLoading();
		isRequest = true;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("code", codestr);
		params.put("password", pwd);
		// The value comes from the radio buttons: 2 when the teacher button is checked, otherwise
		// 1.
		params.put("identityId", identity); //1表示学生，2表示老师
		HttpServiceUtil.request(ContantsUtil.REGISTOR, "post", params, new HttpServiceUtil.CallBack() {
			@Override
			public void callback(JsonResult result) {
				// On success isRequest and the loading dialog are deliberately left on.
				// loginHuanxin clears them once the chat login reports back.
				if (CheckUtil.checkStatusOk(result.status)) {
					// Clears the saved send time, so a new visit to this screen starts without a
					// countdown.
					sp.setIntData("codeTime", 0);
					loginHuanxin(result.get(LoginDto.class));
				} else {
					isRequest = false;
					dismissLoading();
					ToastTool.showToast(result.status, context);
				}
			}
		});
	}

	/**
	 * 注册成功后登录聊天服务，保存登录信息，再去补充资料
	 */
	private void loginHuanxin(final LoginDto dto) {
		// Both the HTTP helper and ContantsUtil.userno get the new user number before the chat
		// login starts.
		HttpServiceUtil.initData(dto.userno + "");
		ContantsUtil.userno = dto.userno + "";
		ChartManager.getInstance().login(this, dto.hid, dto.hpass, new ChartManager.CallBack() {
			@Override
			public void callBack(final boolean state) {
				// setUser runs on the thread that delivered the login result, before anything is
				// posted to the main thread.
				if (state)
					ChartManager.getInstance().setUser(dto.hid, dto.headpic, dto.username);
				// The UI work is posted with runOnUiThread, so the dismiss, the toast and the
				// navigation run on the main thread whichever thread reported the login.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isRequest = false;
						dismissLoading();
						if (!state) {
							Toast.makeText(context, "登陆失败", Toast.LENGTH_SHORT).show();
							return;
						}
						LoginActivity.saveLogin(sp, Preference.instance(context), dto);
						// identity_id is read from the server response, not from the radio
						// buttons. 2 leads to UpdateActivity and any other value to
						// MyDataActivity. Both extras tell the next screen that it was reached
						// from registration.
						Intent in = new Intent(context, dto.identity_id == 2 ? UpdateActivity.class : MyDataActivity.class);
						in.putExtra("from", 1);
						in.putExtra("reg", 1);
						startActivity(in);
						// RESULT_OK lets the screen that started registration know it succeeded
						// before this one finishes.
						setResult(RESULT_OK);
						finish();
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		// This keeps the base class's handling of the title-bar back icon.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.register_tv_get: //获取验证码
			// Ignored while a countdown is running or a request is in flight.
			if ((second < 60 && second > 0) || isRequest)
				break;
			String input = etPhone.getText().toString().trim();
			if ("".equals(input)) {
				Toast.makeText(context, "电话不能为空", Toast.LENGTH_SHORT).show();
			} else if (!PatternUtil.isPhone(input)) {
				Toast.makeText(context, "电话号码不正确", Toast.LENGTH_SHORT).show();
			} else {
				getCode(input);
			}
			break;
		case R.id.register_rl_rule: //点击了协议
			startActivity(new Intent(this, PrivacyActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.register_btn_send:
			// Only isRequest gates registration. The countdown does not, so the user can register
			// while waiting to resend.
			if (isRequest)
				break;
			String phone = etPhone.getText().toString().trim();
			String codestr = etCode.getText().toString().trim();
			String pwd = etPwd.getText().toString().trim();
			if (!PatternUtil.isPhone(phone)) {
				Toast.makeText(this, "电话号码不正确", Toast.LENGTH_SHORT).show();
			} else if ("".equals(codestr)) {
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			} else if ("".equals(pwd)) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (pwd.length() < 6) {
				Toast.makeText(this, "密码不能小于6位", Toast.LENGTH_SHORT).show();
			} else {
				register(phone, codestr, pwd, tvTeacher.isChecked() ? 2 : 1);
			}
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Each tick lowers second by one and schedules the next. When it reaches 0 the saved send
		// time is cleared and the button text is reset, and no further tick is scheduled.
		if (second > 0) {
			second--;
			tvReSend.setText("重新发送(" + second + ")");
			handler.sendEmptyMessageDelayed(0, 1000);
		} else {
			sp.setIntData("codeTime", 0);
			tvReSend.setText("获取验证码");
		}
		// Returning false tells the Handler the message was not fully consumed, although no other
		// code is involved here.
		return false;
	}

	@Override
	protected void onDestroy() {
		// Removes pending ticks so that the countdown does not touch views after the activity is
		// gone.
		handler.removeMessages(0);
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each button shows the selected icon only when its own id is the checked one, so exactly
		// one of the two is highlighted.
		tvStudent.setCompoundDrawablesWithIntrinsicBounds(0, 0, checkedId == R.id.register_tv_student ? R.drawable.ic_select_p : R.drawable.ic_select, 0);
		tvTeacher.setCompoundDrawablesWithIntrinsicBounds(0, 0, checkedId == R.id.register_tv_teacher ? R.drawable.ic_select_p : R.drawable.ic_select, 0);
	}
}
