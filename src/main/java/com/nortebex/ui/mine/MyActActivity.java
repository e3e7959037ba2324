/*
 * Hosts a HomeArticleFragment in mine_container, picking its list type and title from the "from"
 * extra: 1 gives type 3, and any other value, including the 0 that MineFragment sends, gives type
 * 5.
 */
package com.nortebex.ui.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.nortebex.R;
import com.nortebex.common.BaseActivity;
import com.nortebex.ui.home.HomeArticleFragment;

public class MyActActivity extends BaseActivity{
	private FragmentManager fm;
	private HomeArticleFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.mine_public_activity);
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// A missing extra reads as 0, so type 5 is the default.
		if(getIntent().getIntExtra("from", 0) == 1){
			fragment = new HomeArticleFragment(3, null);
			tvTitle.setText("发布的作品");
		}else{
			fragment = new HomeArticleFragment(5, null);
			tvTitle.setText("活动作品");
		}
		// After a rotation the restored fragment, rebuilt without its type, gives way to this one.
		ft.replace(R.id.mine_container, fragment);
		// commit only schedules the transaction; the fragment attaches after onCreate returns.
		ft.commit();
	}
}
