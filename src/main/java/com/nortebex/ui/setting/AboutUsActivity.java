/*
 * Shows the static about-us layout inside the base activity frame and sets its title.
 */
package com.nortebex.ui.setting;

import android.os.Bundle;

import com.nortebex.R;
import com.nortebex.common.BaseActivity;

/**
 * 关于我们
 * 
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.setting_about_us_activity);
		tvTitle.setText("关于我们\t");
	}

}
