/*
 * Hosts a HomeArticleFragment in mine_container, picking its list type and title from the "from"
 * extra: 0, which MineFragment sends and which is also the default when the extra is absent, gives
 * type 3, and any other value gives type 4.
 */
package com.nortebex.ui.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.nortebex.R;
import com.nortebex.common.BaseActivity;
import com.nortebex.ui.home.HomeArticleFragment;

public class MyPublicActivity extends BaseActivity{
	private FragmentManager fm;
	private HomeArticleFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.mine_public_activity);
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if(getIntent().getIntExtra("from", 0) == 0){
			fragment = new HomeArticleFragment(3, null);
			tvTitle.setText("发布的作品");
		}else{
			fragment = new HomeArticleFragment(4, null);
			tvTitle.setText("点评过的作品");
		}
		// After a rotation the restored fragment, rebuilt without its type, gives way to this one.
		ft.replace(R.id.mine_container, fragment);
		// commit only schedules the transaction; the fragment attaches after onCreate returns.
		ft.commit();
	}
}
