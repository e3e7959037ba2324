/*
 * Signs a user in, either with phone number and password or through a ShareSDK third-party
 * account, then routes to the next screen. Phone login runs newLogin, then the server, then a
 * LoginDto, then loginHuangxin. loginHuangxin sets the user number and logs into ChartManager; on
 * success saveLogin stores the account and gotoActivity picks a destination from the stored
 * profile. Third-party login runs loginOpen on a worker thread. It either opens
 * BindingPhoneActivity when the account has no userid or joins the same loginHuangxin path. The
 * login flag that saveLogin writes makes onCreate skip the form on later launches, and Handler
 * message 0 is how background callbacks dismiss the loading view.
 */
package com.nortebex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.zenlelin.opp.im.tool.ChartManager;
import com.zenlelin.opp.im.tool.Preference;
import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.utils.ContantsUtil;
import com.zenlelin.opp.im.utils.HttpServiceUtil;
import com.zenlelin.opp.im.utils.JsonResult;
import com.zenlelin.opp.im.utils.ToastTool;
import com.nortebex.R;
import com.nortebex.common.BaseActivity;
import com.nortebex.config.Config;
import com.nortebex.dto.LoginDto;
import com.nortebex.http.AjaxCallBack;
import com.nortebex.http.AjaxParams;
import com.nortebex.http.FinalHttp;
import com.nortebex.http.entryhandler.HttpResult;
import com.nortebex.ui.mine.MyDataActivity;
import com.nortebex.ui.mine.UpdateActivity;
import com.nortebex.utils.PatternUtil;
import com.nortebex.utils.SPHelper;
import com.nortebex.utils.sycnfile.SycnFileUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements Handler.Callback {
    private SPHelper sp;
    private EditText etPhone, etPwd;
    /**
     * Set while a password login is in flight, so repeated taps on the login button are ignored.
     */
    private boolean isRequest;
    private Bundle bundle;
    private Handler handler;
    /**
     * Last account returned by a third-party login; written on the loginOpen worker thread and
     * read by handleMessage case 1.
     */
    private LoginDto dto;
    /**
     * Second store, into which saveLogin mirrors the user id, avatar and nickname.
     */
    private Preference preference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = SPHelper.make(getApplicationContext());
        preference = Preference.instance(context);
        // An already logged-in user is routed straight on without inflating the layout, so the
        // view and handler fields stay unset in that case.
        if (sp.getBooleanData("login", false)) {
            gotoActivity();
        } else {
            addContentView(R.layout.login_activity);
            findViewById(R.id.base_in_title).setVisibility(View.GONE);
            etPhone = (EditText) findViewById(R.id.login_et_phone);
            etPwd = (EditText) findViewById(R.id.login_et_password);
            findViewById(R.id.login_btn_login).setOnClickListener(this);
            findViewById(R.id.login_tv_register).setOnClickListener(this);
            findViewById(R.id.login_tv_forget).setOnClickListener(this);
            findViewById(R.id.sina_login_btn).setOnClickListener(this);
            findViewById(R.id.wechart_login_btn).setOnClickListener(this);

            // The phone is prefilled unless rememberPhone is false; the password is prefilled only
            // when rememberPwd is true.
            if (sp.getBooleanData("rememberPhone", true)) {
                String phone = sp.getStringData("userid", "");
                etPhone.setText(phone);
            }
            if (sp.getBooleanData("rememberPwd", false)) {
                String pwd = sp.getStringData("pwd", "");
                etPwd.setText(pwd);
            }
            handler = new Handler(this);
        }
    }

    /**
     * Posts userid and password through FinalHttp. When the JSON resultcode is 9 it writes the
     * credentials and profile fields into SPHelper and sets the login flag, with no navigation
     * after. Any other code shows the server's msg. A body that is not JSON is dropped after
     * printing the stack trace.
     */
    private void sendRequest(final int which, final String name, final String pwd) {
        AjaxParams params = new AjaxParams();
        String url = "";
        switch (which) {
            case 0:
                showLoading();
                params.put("userid", name);
                params.put("password", pwd);
                url = ContantsUtil.HOST + "/api/auth/login";
                break;
            default:
                break;
        }
        isRequest = true;
        FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                System.out.println("result->" + result.baseJson);
                isRequest = false;
                LoginActivity.this.dismissLoading();
                JSONObject jo;
                try {
                    jo = new JSONObject(result.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                if (jo.optInt("resultcode") == 9) {
                    switch (result.which) {
                        case 0:
                            LoginActivity.this.dismissLoading();
                            JSONObject login = jo.optJSONObject("result");
                            sp.setStringData("userid", name);
                            sp.setStringData("pwd", pwd);
                            sp.setStringData("headpic", login.optString("headpic"));
                            sp.setStringData("username", login.optString("username"));
                            sp.setStringData("identity", login.optString("identity_id"));
                            sp.setStringData("userno", login.optString("userno"));
                            sp.setBooleanData("login", true);
                            break;
                        default:
                            break;
                    }
                } else {
                    Toast.makeText(LoginActivity.this, jo.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int which, Throwable ex) {
                isRequest = false;
                LoginActivity.this.dismissLoading();
                Toast.makeText(LoginActivity.this, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, which);
    }

    /**
     * Sends the phone, password and the last stored latitude and longitude, or empty strings when
     * none are stored.
     */
    private void newLogin(String phone, String passwd) {
        showLoading();
        isRequest = true;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", phone);
        params.put("loc_lat", sp.getStringData("latitude", ""));
        params.put("loc_lng", sp.getStringData("longitude", ""));
        params.put("password", passwd);

        HttpServiceUtil.request(ContantsUtil.HOST + "/api/auth/login", "post", params,
                new HttpServiceUtil.CallBack() {

                    @Override
                    public void callback(JsonResult result) {
                        // isRequest clears as soon as the server answers, while the loading view
                        // stays up through the chat login in loginHuangxin.
                        isRequest = false;
                        if (CheckUtil.checkStatusOk(result.status)) {
                            LoginDto dto = result.get(LoginDto.class);
                            loginHuangxin(dto);
                        } else {
                            LoginActivity.this.dismissLoading();
                            ToastTool.showToast(result.status, LoginActivity.this);
                        }
                    }
                });
    }

    /**
     * Second stage shared by phone and third-party login: the user number is set up first, then
     * ChartManager signs in with the account's hid and hpass.
     */
    private void loginHuangxin(final LoginDto dto) {
        // userno is turned into text by appending an empty string.
        HttpServiceUtil.initData(dto.userno + "");
        ContantsUtil.userno = dto.userno + "";
        ChartManager.getInstance().login(this, dto.hid, dto.hpass, new ChartManager.CallBack() {
            @Override
            public void callBack(boolean state) {
                if (state) {
                    ChartManager.getInstance().setUser(dto.hid, dto.headpic, dto.username);
                    // UI work from the ChartManager callback is posted with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoginActivity.this.dismissLoading();
                            ContantsUtil.BIND_BAIDU = true;
                            // saveLogin must run before gotoActivity, because the routing reads
                            // headpic, username and identity back from SPHelper.
                            saveLogin(sp, preference, dto);
                            gotoActivity();
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            Toast.makeText(context, "登陆失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /** 保存登录信息（登录和注册共用） */
    static void saveLogin(SPHelper sp, Preference preference, LoginDto dto) {
        // Numeric dto fields are stored as strings by appending an empty string, except uid, which
        // is kept as an int under UID. Setting login true is what makes the next onCreate skip the
        // form.
        sp.setStringData("userid", dto.userid);
        sp.setStringData("headpic", dto.headpic);
        sp.setStringData("username", dto.username);
        sp.setStringData("identity", dto.identity_id + "");
        sp.setStringData("userno", dto.userno + "");
        sp.setBooleanData("login", true);

        sp.setStringData("token", dto.token);
        sp.setStringData("hid", dto.hid);
        sp.setStringData("hpass", dto.hpass);
        sp.setStringData("school", dto.school);
        sp.setIntData("UID", dto.uid);

        // Preference uses its own key names: id, avtar and nickname.
        preference.putString("id", dto.userid);
        preference.putString("avtar", dto.headpic);
        preference.putString("nickname", dto.username);
        // The upload helper is set up with the new token last, after both stores are written.
        SycnFileUtil.getInstance().initUpload(dto.token);
    }

    /**
     * Chooses the next screen from the stored profile. If headpic or username is empty, identity 1
     * goes to MyDataActivity with from 1 and reg 1, and any other identity goes to UpdateActivity
     * with reg 1. A complete profile goes to MainActivity. Example: headpic set, username empty
     * and identity 2 opens UpdateActivity. Every branch finishes this activity.
     */
    private void gotoActivity() {
        bundle = new Bundle();
        if ("".equals(sp.getStringData("headpic", "")) || "".equals(sp.getStringData("username", ""))) {
            if ("1".equals(sp.getStringData("identity", ""))) {
                Intent in = new Intent(this, MyDataActivity.class);
                bundle.putInt("from", 1);
                bundle.putInt("reg", 1);
                in.putExtras(bundle);
                startActivity(in);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();
            } else {

                Intent in = new Intent(this, UpdateActivity.class);
                bundle.putInt("reg", 1);
                in.putExtras(bundle);
                startActivity(in);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();

            }
        } else {
            System.out.println("goto MainActivity ");
            Intent in = new Intent(this, MainActivity.class);
            // When this screen was opened with from 1, Config.loginout is set before MainActivity
            // starts.
            if (getIntent().getIntExtra("from", 0) == 1)
                Config.loginout = true;
            startActivity(in);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_tv_register:
                Intent reg = new Intent(this, RegisterActivity.class);
                // Request code 0; onActivityResult finishes this screen once the login flag is
                // set, whatever the codes.
                startActivityForResult(reg, 0);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.login_tv_forget:
                // The trimmed phone is handed on; ForgetActivity shows it with its own prefix.
                String num = etPhone.getText().toString().trim();
                Intent forget = new Intent(this, ForgetActivity.class);
                forget.putExtra("phone", num);
                startActivity(forget);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.login_btn_login:
                if (!isRequest) {
                    String name = etPhone.getText().toString().trim();
                    // The password is not trimmed, unlike the phone.
                    String pwd = etPwd.getText().toString();
                    if ("".equals(name) || "".equals(pwd)) {
                        Toast.makeText(this, "账号和密码不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        System.out.println("-" + name + "-");
                        System.out.println("-" + PatternUtil.isPhone(name));
                        // Only a number that PatternUtil.isPhone accepts reaches newLogin.
                        if (!PatternUtil.isPhone(name)) {
                            Toast.makeText(this,"电话号码不正确", Toast.LENGTH_SHORT).show();
                        } else {
                            newLogin(name, pwd);
                        }
                    }
                }
                break;
            case R.id.sina_login_btn:
                sinaLogin();
                break;
            case R.id.wechart_login_btn:
                // The wechart button starts the QQ flow through qqLogin.
                qqLogin();
                break;
            default:
                break;
        }
    }

    /**
     * 方法描述： 微博登录
     */
    private void sinaLogin() {
        // showUser(null) below starts authorisation; the listener callbacks reach the UI only
        // through handler and toastUi.
        Platform plat_weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        plat_weibo.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform plat, int action, Throwable t) {
                // Message 0 makes handleMessage dismiss the loading view.
                handler.sendMessage(handler.obtainMessage(0));
                t.printStackTrace();
                toastUi("登录失败");
            }

            @SuppressWarnings("static-access")
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
                // Weibo gives name and profile_image_url in data; type 0 selects the wblogin
                // endpoint.
                loginOpen(platform.getDb().getUserId(), data.get("name").toString(),
                        data.get("profile_image_url").toString(), 0);

            }

            @Override
            public void onCancel(Platform plat, int action) {
                handler.sendMessage(handler.obtainMessage(0));
                toastUi("取消登陆");
            }
        });
        plat_weibo.showUser(null);
        showLoading();
    }

    /**
     * 方法描述： 微信登录
     */
    @SuppressWarnings("unused")
    private void wechartLogin() {
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform plat, int action, Throwable t) {
                handler.sendMessage(handler.obtainMessage(0));
                toastUi("登录失败");
            }

            @SuppressWarnings("static-access")
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
                // Name and icon come from the platform's stored account rather than data; type 1
                // sends this to the qqlogin endpoint.
                loginOpen(platform.getDb().getUserId(), platform.getDb().getUserName(), platform.getDb().getUserIcon(),
                        1);

            }

            @Override
            public void onCancel(Platform plat, int action) {
                handler.sendMessage(handler.obtainMessage(0));
                toastUi("取消登陆");
            }
        });
        wechat.SSOSetting(true);
        wechat.showUser(null);
        showLoading();
    }

    private void qqLogin() {
        // Loading is shown before authorisation here, whereas sinaLogin shows it after calling
        // showUser.
        showLoading();
        Platform plat_qq = ShareSDK.getPlatform(this, QQ.NAME);
        plat_qq.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform plat, int action, Throwable t) {
                handler.sendMessage(handler.obtainMessage(0));
                toastUi("登录失败");
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
                // nickname and figureurl_qq_2 are passed as raw Objects; loginOpen puts them in
                // the parameter map unconverted.
                loginOpen(platform.getDb().getUserId(), data.get("nickname"), data.get("figureurl_qq_2"), 1);

            }

            @Override
            public void onCancel(Platform plat, int action) {
                handler.sendMessage(handler.obtainMessage(0));
                toastUi("取消登录");
            }
        });
        plat_qq.showUser(null);

    }

    /**
     * Sends the third-party identity, with the stored location, to wblogin when type is 0 and to
     * qqlogin otherwise. HttpServiceUtil.get returns the body directly, so the call runs on a new
     * thread, and all UI work goes back through handler or runOnUiThread.
     */
    private void loginOpen(final String openId, final Object nickname, final Object avatar, final int type) {
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("uname", openId);
        params.put("nickname", nickname);
        params.put("avatar", avatar);
        params.put("loc_lat", sp.getStringData("latitude", ""));
        params.put("loc_lng", sp.getStringData("longitude", ""));
        final String url;
        if (type == 0)
            url = ContantsUtil.HOST + "/api/auth/wblogin";
        else
            url = ContantsUtil.HOST + "/api/auth/qqlogin";
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                final String rs = HttpServiceUtil.get(url, params);
                if (!CheckUtil.isNull(rs)) {
                    // A reply that passes the isNull check dismisses the loading view before its
                    // status is read.
                    handler.sendMessage(handler.obtainMessage(0));
                    final JsonResult result = JsonResult.fromString(rs);
                    if (CheckUtil.checkStatusOk(result.status)) {
                        dto = result.get(LoginDto.class);
                        // An empty userid sends the dto to BindingPhoneActivity as the
                        // serializable extra dto; otherwise the chat login starts from this worker
                        // thread.
                        if (CheckUtil.isNull(dto.userid)) {
                            Intent intent = new Intent(context, BindingPhoneActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("dto", dto);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            loginHuangxin(dto);
                        }

                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                handler.sendMessage(handler.obtainMessage(0));
                                ToastTool.showToast(result.status, context);

                            }
                        });

                    }
                } else {
                    // A reply that CheckUtil.isNull rejects dismisses loading and shows a failure
                    // toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoginActivity.this.dismissLoading();
                            Toast.makeText(context, "登陆失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        thread.start();
    }

    @Override
    protected void doFinish() {
        // Opened with from 1, the screen just finishes; otherwise BaseActivity's doFinish decides.
        if (getIntent().getIntExtra("from", 0) == 1) {
            finish();
        } else
            super.doFinish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning child, such as registration started with request code 0, closes this
        // screen if the login flag is now set.
        if (sp.getBooleanData("login", false))
            finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 方法描述： 在主线程弹出提示
     *
     * @param str 提示内容
     */
    private void toastUi(final String str) {
        // Lets listener and worker-thread code show a toast on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // What 0 dismisses the loading view; what 1 opens BindingPhoneActivity with the dto field,
        // the same step loginOpen performs directly.
        switch (msg.what) {
            case 0:
                dismissLoading();
                break;
            case 1:
                Intent intent = new Intent(context, BindingPhoneActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("dto", dto);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
        return false;
    }

}
