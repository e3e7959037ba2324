/*
 * Shows the home detail screen by adding the home_detail_activity layout through BaseActivity when
 * created.
 */
package com.nortebex.ui.home;

import android.os.Bundle;

import com.nortebex.R;
import com.nortebex.common.BaseActivity;

public class HomeDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.home_detail_activity);
	}
}
