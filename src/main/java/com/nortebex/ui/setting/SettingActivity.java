/*
 * A settings screen with four actions: an about screen, a feedback screen, a manual update check,
 * and logout after a confirm dialog. When the screen opens it runs an update check, and that check
 * only changes the version row's icons. A manual check replaces the update listener and uses
 * isRequest to drop repeat taps until a result arrives. Logout and the dialog's two buttons all
 * come back through onClick, because the dialog is given this activity as its click listener.
 */
package com.nortebex.ui.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelin.opp.im.tool.ChartManager;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.nortebex.R;
import com.nortebex.common.BaseActivity;
import com.nortebex.ui.LoginActivity;
import com.nortebex.ui.MainActivity;
import com.nortebex.utils.DialogUtil;
import com.nortebex.utils.SPHelper;

public class SettingActivity extends BaseActivity{
	private TextView tvVersion;
	private SPHelper sp;
	private Dialog dialog; 
	/**
	 * Set when a manual check starts and cleared when its listener runs; while it is true, taps on
	 * the version row return at once.
	 */
	private boolean  isRequest;  
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		addContentView(R.layout.setting_activity);
		sp=SPHelper.make(getApplicationContext()); 
		tvTitle.setText("设置");  
		tvVersion = (TextView) findViewById(R.id.setting_tv_version);
		findViewById(R.id.setting_tv_about).setOnClickListener(this);
		findViewById(R.id.setting_tv_feekback).setOnClickListener(this);
		findViewById(R.id.setting_tv_out).setOnClickListener(this);
		tvVersion.setOnClickListener(this);
		setUpdate();
	}

	private void setUpdate(){ 
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					// Status 0 adds the right-hand badge drawable; every other status keeps only
					// the left icon, so a stale badge is removed.
					tvVersion.setCompoundDrawablesWithIntrinsicBounds(R.drawable.setting_version_left, 0, R.drawable.setting_version, 0);
					break;
				default: 
					tvVersion.setCompoundDrawablesWithIntrinsicBounds(R.drawable.setting_version_left, 0, 0, 0);
				}
			}
		});
		// The listener must be registered before this call, since the check result is delivered to
		// whichever listener is set at that moment.
		UmengUpdateAgent.forceUpdate(this);
	}

	@Override
	public void onClick(View v) {  
		super.onClick(v);
		switch (v.getId()) {
		case R.id.setting_tv_about:
			Intent about = new Intent(this, AboutUsActivity.class);
			startActivity(about);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.setting_tv_feekback:
			Intent feekback = new Intent(this, FeekbackActivity.class); 
			startActivity(feekback);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.setting_tv_out:
			// The dialog is built once and reused on later taps; its sure and cancel buttons
			// arrive here as dialog_tv_sure and dialog_tv_cancel.
			if(dialog==null)
				dialog = new DialogUtil().sureDialog(this, "确认退出", "", this);
			dialog.show();
			break;
		case R.id.setting_tv_version:
			if (isRequest) return;
			isRequest=true; 
			// Auto popup is turned off so the listener below chooses what to show, and Wi-Fi-only
			// is turned off so a check can run on mobile data.
			UmengUpdateAgent.setUpdateAutoPopup(false); 
			UmengUpdateAgent.setUpdateOnlyWifi(false); 
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					// The flag is cleared before the switch, so any status unlocks the row,
					// including one not matched below, which shows nothing.
					isRequest = false;
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateInfo);
						break;
					case 1: // has no update
						Toast.makeText(SettingActivity.this, "没有更新", Toast.LENGTH_SHORT).show();
						break;
					case 2: // none wifi
						Toast.makeText(SettingActivity.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						Toast.makeText(SettingActivity.this, "超时", Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});
			UmengUpdateAgent.forceUpdate(this);
			break;
		case R.id.dialog_tv_sure:
			dialog.dismiss();
			// 清空登录数据
			sp.setBooleanData("login", false);
			Intent in=new Intent(this,LoginActivity.class);
			in.putExtra("from", 1);
			startActivity(in);
			setResult(RESULT_OK);
			ChartManager.getInstance().logout();
			finish(); 
			// The main screen is held in a static field; it is finished too, so it does not stay
			// under the login screen.
			if (MainActivity.activity!=null) {
				MainActivity.activity.finish();
			}
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.dialog_tv_cancel:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

}
