/*
 * Screen that binds a phone number to the account passed in as a LoginDto extra: the user requests
 * a verification code, enters it, picks student or teacher, and submits. Code requests go through
 * sendRequest(0), which starts a 60-second countdown driven by handler messages processed in
 * handleMessage. It also saves the send time in SPHelper, so reopening the screen resumes the
 * countdown. Submitting calls sendRequest(1); on success, loginHuan logs in through ChartManager
 * and opens the next profile screen chosen by identity. isRequest guards both buttons against
 * repeat taps while a request is outstanding.
 */
package com.nortebex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nortebex.config.Config;
import com.zenlelin.opp.im.tool.ChartManager;
import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.utils.ContantsUtil;
import com.zenlelin.opp.im.utils.HttpServiceUtil;
import com.zenlelin.opp.im.utils.JsonResult;
import com.zenlelin.opp.im.utils.ToastTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nortebex.R;
import com.nortebex.common.BaseActivity;
import com.nortebex.dto.LoginDto;
import com.nortebex.ui.mine.MyDataActivity;
import com.nortebex.ui.mine.UpdateActivity;
import com.nortebex.utils.PatternUtil;
import com.nortebex.utils.SPHelper;
import com.nortebex.view.CircleBitmapDisplayer;

import java.util.HashMap;

/**
 * 绑定手机号
 */
public class BindingPhoneActivity extends BaseActivity implements Handler.Callback, RadioGroup.OnCheckedChangeListener {
	
	/**
	 * Read from the "dto" intent extra in onCreate before initPic dereferences it, so the extra
	 * must be present or initPic throws.
	 */
	private LoginDto dto;
	private SPHelper sp;
	private Handler handler;
	private EditText etPhone, etCode;
	/**
	 * Seconds left in the code countdown. onClick ignores get-code taps while it is between 1 and
	 * 59, and handleMessage lowers it once per tick.
	 */
	private int second;
	private RadioButton tvTeacher, tvStudent;
	private RadioGroup group;
	private TextView tvReSend, tvSend; //重新发送
	private String codeUrl = Config.newsPace + "/api/auth/register/genCode";
	private String bindUrl = Config.newsPace + "/api/user/bindPhone";
	/**
	 * Set by sendRequest and loginHuan and cleared inside their callbacks, so it stays true across
	 * the whole bind-then-login chain.
	 */
	private boolean isRequest; //是否已经请求网络，用于防止网络没有响应，多次点击
	
	private ImageView head;
	private TextView name;
	private DisplayImageOptions options;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addContentView(R.layout.activity_binding_phone);
		sp = SPHelper.make(getApplicationContext());
		dto = (LoginDto) getIntent().getSerializableExtra("dto");
		handler = new Handler(this);
		tvTitle.setText("绑定手机号");
        etPhone = (EditText) findViewById(R.id.register_et_phone);
		etCode = (EditText) findViewById(R.id.register_et_code);
		tvTeacher = (RadioButton) findViewById(R.id.register_tv_teacher);
		tvStudent = (RadioButton) findViewById(R.id.register_tv_student);
        group = (RadioGroup) findViewById(R.id.radio_group);
		tvReSend = (TextView) findViewById(R.id.register_tv_get);
		tvSend = (TextView) findViewById(R.id.register_btn_send);
		head = (ImageView) findViewById(R.id.head);
		name = (TextView) findViewById(R.id.user_name);
		// Must run after dto is assigned above, since it reads dto.headpic and dto.username.
		initPic();
        group.setOnCheckedChangeListener(this);
        tvSend.setOnClickListener(this);
		tvReSend.setOnClickListener(this);
		tvStudent.setChecked(true);
		tvStudent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_select_p, 0);
		findViewById(R.id.register_rl_rule).setOnClickListener(this);
		
		int codeTime = sp.getIntData("codeTime", 0); //验证码发送时的时间戳
		// Worked example: if the code was sent at 1000 s and now is 1025 s, second = 60 - 25 = 35,
		// and the countdown resumes from 35.
		second = 60 - ((int) (System.currentTimeMillis() / 1000) - codeTime);
		// codeTime 0 means no pending code. second <= 59 skips a send made in this same second
		// (elapsed 0), and second > 0 drops codes older than 60 s; in those cases the plain label
		// shows.
		if (codeTime != 0 && second <= 59 && second > 0) {
			tvReSend.setText("重新发送("+second+")");
			handler.sendEmptyMessageDelayed(0, 1000);
		} else {
			tvReSend.setText("获取验证码");
		}
	}

	private void initPic() {
        // Round avatar with the default face shown while loading, for an empty URI and on failure,
        // cached in memory and on disc.
        options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.mine_face_default)
				.showImageForEmptyUri(R.drawable.mine_face_default)
				.showImageOnFail(R.drawable.mine_face_default).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new CircleBitmapDisplayer()).build();
        ImageLoader.getInstance().displayImage(dto.headpic, head, options);
		name.setText(dto.username);
	}

	/**
	 * which selects the call: 0 posts only the phone to codeUrl, and 1 posts phone, code and
	 * identity to bindUrl, so case 0 callers pass null for code and identity. Both cases show
	 * loading and set isRequest, and each callback clears isRequest. Case 0 dismisses loading
	 * itself, but case 1 leaves it visible on success for loginHuan to dismiss.
	 */
	private void sendRequest(int which, final String phone, String code, final Integer identity) {
		showLoading();
		isRequest = true;
		switch (which) {
		case 0:
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("phone", phone);
			HttpServiceUtil.request(codeUrl, "post", params, new HttpServiceUtil.CallBack() {
                @Override
                public void callback(JsonResult result) {
                    dismissLoading();
                    isRequest = false;
                    // On success the countdown restarts at 60, and the send time is stored in
                    // whole seconds so onCreate can compute the remainder later.
                    if (CheckUtil.checkStatusOk(result.status)) {
						sp.setStringData("userid", phone); //登录信息保存
                        second = 60;
                        tvReSend.setText("重新发送(" + second + ")");
                        handler.sendEmptyMessageDelayed(0, 1000);
                        sp.setIntData("codeTime", (int) (System.currentTimeMillis() / 1000));
                        Toast.makeText(context, "验证码获取成功！", Toast.LENGTH_SHORT).show();
                    } else {
                        // On failure second is left unchanged, so the get-code button stays
                        // usable.
                        ToastTool.showToast(result.status, context);
                    }
                }
            });
			break;
		case 1:
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("phone", phone);
			param.put("code", code);
			param.put("identityId", identity); //1表示学生，2表示老师
            // String concatenation hands userno to HttpServiceUtil as a String before the bind
            // request is sent.
            HttpServiceUtil.initData("" + dto.userno);
            HttpServiceUtil.request(bindUrl, "post", param, new HttpServiceUtil.CallBack() {
                @Override
                public void callback(JsonResult result) {
                    isRequest = false;
                    // The loading indicator stays on into loginHuan, which dismisses it in both
                    // outcomes.
                    if (CheckUtil.checkStatusOk(result.status)) {
						loginHuan(dto.uid, dto.hid, dto.hpass, identity);
                    } else {
						dismissLoading();
                        ToastTool.showToast(result.status, context);
                    }
                }
            });
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.register_tv_get: //获取验证码
			// Ignored while a countdown between 1 and 59 is running or a request is pending.
			if ((second < 60 && second > 0) || isRequest) {
				break;
			}
			String input = etPhone.getText().toString().trim();
			// Empty input gets its own message before the PatternUtil format check runs.
			if ("".equals(input)) {
				Toast.makeText(context, "电话不能为空", Toast.LENGTH_SHORT).show();
				break;
			} else if (!PatternUtil.isPhone(input)) {
				Toast.makeText(context, "电话号码不正确", Toast.LENGTH_SHORT).show();
				break;
			}
            sendRequest(0, input, null, null);
			break;
		case R.id.register_rl_rule: //点击了协议
			Intent in = new Intent(this, PrivacyActivity.class);
			startActivity(in);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.register_btn_send:
			if (!isRequest) {
				String phone = etPhone.getText().toString().trim();
				if (!PatternUtil.isPhone(phone)) {
					Toast.makeText(this, "电话号码不正确", Toast.LENGTH_SHORT).show();
					break;
				}
				String codestr = etCode.getText().toString().trim();
				if ("".equals(codestr)) {
					Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				// Identity is 1 (student) unless the teacher button is checked, which makes it 2;
				// loginHuan branches on these same values.
				Integer identity = 1;
				if (tvTeacher.isChecked()) {
					identity = 2;
				}
                sendRequest(1, phone, codestr, identity);
			}
			break;
		}
	}

	/**
	 * UI work in the login callback is posted through runOnUiThread. isRequest is set again here
	 * because the bind callback cleared it just before this call.
	 */
	private void loginHuan(Integer uid, String hid, String passwd, final int identity) {
        isRequest = true;
        ContantsUtil.userno = dto.userno + "";
		ChartManager.getInstance().login(context, hid, passwd, new ChartManager.CallBack() {
            @Override
            public void callBack(boolean state) {
                // Cleared in both outcomes, so the submit button works again after a failed login.
                isRequest = false;
                if (state) {
                    runOnUiThread(new Runnable() {
                        public void run() {
							dismissLoading();
							ContantsUtil.BIND_BAIDU = true;
                            // Identity 1 stores identity "1" and userno, then opens MyDataActivity
                            // with from=1 and reg=1. Any other value stores "2" and opens
                            // UpdateActivity with only reg=1. Both branches finish this screen.
                            if (1 == identity) { //学生
                                sp.setStringData("identity", "1");
                                sp.setStringData("userno", dto.userno + "");
                                Intent in = new Intent(context, MyDataActivity.class);
                            	Bundle bundle = new Bundle();
                        		bundle.putInt("from", 1);
                        		bundle.putInt("reg", 1);
                        		in.putExtras(bundle);
                                startActivity(in);
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                finish();
                            } else { //老师
                            	sp.setStringData("identity", "2");
                                sp.setStringData("userno", dto.userno + "");
                                Bundle bundle = new Bundle();
                        		bundle.putInt("reg", 1);
                        		Intent in = new Intent(context, UpdateActivity.class);
                                in.putExtras(bundle);
                                startActivity(in);
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                finish();
                            }
                        }
                    });
                } else  {
					runOnUiThread(new Runnable() {
						public void run() {
							dismissLoading();
							Toast.makeText(context, "登陆失败", Toast.LENGTH_SHORT).show();
						}
					});
                }
            }
        });
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Each tick lowers second by one and reschedules itself a second later. At 0 it clears the
		// saved codeTime so onCreate will not resume, restores the label and drops queued ticks.
		// Starting from 60, the label reads (0) after 60 ticks and resets on the 61st. Returning
		// false lets the Handler's own handleMessage run afterwards.
		if (second > 0) {
			second--;
			tvReSend.setText("重新发送("+second+")");
			handler.sendEmptyMessageDelayed(0, 1000);
		} else {
			sp.setIntData("codeTime", 0);
			tvReSend.setText("获取验证码");
			handler.removeMessages(0);
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Removes pending ticks so handleMessage does not update views after the activity is
		// destroyed.
		if (handler != null) {
			handler.removeMessages(0);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("Register onActivityResult...." + sp.getBooleanData("login", false));
		// The "login" flag takes precedence and closes the screen. Otherwise, only request code 1
		// with RESULT_OK leads to doFinish.
		if (sp.getBooleanData("login", false)) {
			finish();
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			doFinish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only swaps the ic_select_p and ic_select drawables to mark the checked button; the
		// identity itself is read from tvTeacher.isChecked() at submit time.
		switch (checkedId) {
			case R.id.register_tv_student: //选择的是学生
				tvTeacher.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_select, 0);
				tvStudent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_select_p, 0);
				break;
			case R.id.register_tv_teacher: //选择的是老师
				tvTeacher.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_select_p, 0);
				tvStudent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_select, 0);
				break;
		}
		System.out.println("tvTeacher.isChecked()------------------->"+tvTeacher.isChecked());
	}
}
