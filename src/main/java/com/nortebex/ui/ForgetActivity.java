/*
 * Lets a user request an SMS verification code for a phone number, then passes that number and the
 * typed code on to SetPwdActivity. A 60-second resend countdown runs through the Handler, which
 * posts message 0 to itself once per second. The remaining count is held in second. The send time
 * is saved in SPHelper under codeTime, so reopening the screen resumes the countdown. isRequest
 * blocks overlapping code requests and the next step while a request is in flight.
 */
package com.nortebex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelin.opp.im.utils.ContantsUtil;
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
 * 忘记密码页面
 */
public class ForgetActivity extends BaseActivity implements Handler.Callback {
    private SPHelper sp;
    /**
     * True from the moment a code request starts until its callback runs; both click paths check
     * it before acting.
     */
    private boolean isRequest;
    private EditText tvPhone, etCode;
    private TextView tvGet;
    private String phone;
    private Handler handler;
    /**
     * Seconds left before another code may be requested; values from 1 to 59 mean the countdown is
     * running and the resend tap is ignored.
     */
    private int second;
    private String codeUrl = ContantsUtil.HOST + "/api/auth/pwd/genCode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.forget_activity);
        sp = SPHelper.make(getApplicationContext());
        handler = new Handler(this);
        tvTitle.setText("修改密码");
        tvPhone = (EditText) findViewById(R.id.forget_tv_phone);
        etCode = (EditText) findViewById(R.id.register_et_code);
        tvGet = (TextView) findViewById(R.id.register_tv_get);
        TextView tvRight = (TextView) findViewById(R.id.title_view_tv_right);
        tvRight.setTextColor(getResources().getColor(R.color.color_666666));
        tvRight.setText("下一步");
        tvRight.setOnClickListener(this);

        tvGet.setOnClickListener(this);

        phone = getIntent().getStringExtra("phone");
        tvPhone.setText("手机号码：" + phone);
        // codeTime is the epoch second of the last send, or 0 when none is pending. Example:
        // codeTime 1000 and now 1015 gives second = 60 - 15 = 45, so the label shows 45 and
        // ticking resumes.
        int codeTime = sp.getIntData("codeTime", 0);
        second = 60 - (((int) (System.currentTimeMillis() / 1000)) - codeTime);
        // Any of these means no countdown is active: codeTime is zero, no time has passed (second
        // 60 or more), or 60 seconds or more have passed (second 0 or less).
        if (codeTime == 0 || second > 59 || second <= 0) {
            // Only here is the number shown without the 手机号码： prefix; onClick strips that prefix
            // either way.
            if (!CheckUtil.isNull(phone))
                tvPhone.setText(phone);
            tvGet.setText("获取验证码");
        } else {
            tvGet.setText("重新发送(" + second + ")");
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    private void sendRequest(final int which, String phone) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        showLoading();
        isRequest = true;
        // Only which 0 adds the phone parameter; any other value posts an empty map.
        switch (which) {
            case 0:
                params.put("phone", phone);
                break;
            default:
                break;
        }

        HttpServiceUtil.request(codeUrl, "post", params, new HttpServiceUtil.CallBack() {
            @Override
            public void callback(JsonResult result) {
                ForgetActivity.this.dismissLoading();
                isRequest = false;
                // Status 9 counts as success alongside whatever checkStatusOk accepts.
                if (CheckUtil.checkStatusOk(result.status) || result.status == 9) {
                    Toast.makeText(context, "验证码发送成功!", Toast.LENGTH_LONG).show();
                    // Stored under userid, the key LoginActivity reads to prefill its phone field.
                    sp.setStringData("userid", phone);

                    second = 60;
                    tvGet.setText("重新发送(" + ForgetActivity.this.second + ")");
                    handler.sendEmptyMessageDelayed(0, 1000);
                    // Saving the send time lets onCreate resume the countdown if the screen is
                    // recreated.
                    sp.setIntData("codeTime", (int) (System.currentTimeMillis() / 1000));
                } else {
                    ToastTool.showToast(result.status, ForgetActivity.this);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.register_tv_get:
                // The text may carry the display prefix added in onCreate, so it is removed before
                // sending.
                phone = ("" + tvPhone.getText()).replace("手机号码：", "");
                if ((second >= 60 || second <= 0) && !isRequest)
                    sendRequest(0, phone);
                break;
            case R.id.title_view_tv_right:
                if (!isRequest) {
                    String codestr = etCode.getText().toString().trim();
                    if ("".equals(codestr)) {
                        Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        // Clearing codeTime means a later visit starts with no countdown.
                        sp.setIntData("codeTime", 0);
                        Intent in = new Intent(this, SetPwdActivity.class);
                        in.putExtra("phone", phone);
                        in.putExtra("code", codestr);
                        // The request code is the from extra, 0 by default; onActivityResult
                        // closes this screen only for request code 0 with RESULT_OK.
                        startActivityForResult(in, getIntent().getIntExtra("from", 0));
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK) {
            doFinish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each tick lowers second by one and schedules the next. At 0 it clears the stored time,
        // restores the label and drops any queued tick.
        if (second > 0) {
            second--;
            tvGet.setText("重新发送(" + second + ")");
            handler.sendEmptyMessageDelayed(0, 1000);
        } else {
            sp.setIntData("codeTime", 0);
            tvGet.setText("获取验证码");
            handler.removeMessages(0);
        }
        return false;
    }
}
