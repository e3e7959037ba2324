/*
 * Shows the user agreement text from a string resource under the shared title bar.
 */
package com.nortebex.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.nortebex.R;
import com.nortebex.common.BaseActivity;

/**
 * 用户协议
 */
public class PrivacyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before tvTitle is used, because tvTitle is only assigned during
		// setContentView.
		addContentView(R.layout.privacy_activity);
		tvTitle.setText("用户协议");
		((TextView) findViewById(R.id.privacy_tv_content)).setText(R.string.privacy_agreement);
	}
}
