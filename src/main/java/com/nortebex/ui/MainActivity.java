/*
 * Main screen with four tabs driven by a RadioGroup: home, activity, message and mine. The tab
 * fragments are created once in onCreate. showTab hides the current one and shows or adds the
 * chosen one, so each fragment is added only on its first visit and keeps its state afterwards. A
 * static reference to the live instance is kept for other code and cleared on destroy.
 */
package com.nortebex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nortebex.R;
import com.nortebex.ui.activity.ActivityFragment;
import com.nortebex.ui.home.HomeFragment;
import com.nortebex.ui.mine.MineFragment;
import com.zenlelin.opp.im.BaseMainActivity;
import com.zenlelin.opp.im.activity.msg.ThreadContactsFragment;

/**
 * 主界面：首页、活动、消息、我的
 */
public class MainActivity extends BaseMainActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Set in onCreate and cleared in onDestroy only when it still points at this instance.
	 */
	public static Activity activity;
	private Fragment[] fragments;
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.main_activity);
		// unreadLabel is inherited from BaseMainActivity and is refreshed by updateUnreadLabel in
		// onResume.
		unreadLabel = (TextView) findViewById(R.id.main_tv_unread);
		// The array index is the tab index used by showTab and onCheckedChanged.
		fragments = new Fragment[] { new HomeFragment(), new ActivityFragment(), ThreadContactsFragment.getInstance(), new MineFragment() };
		RadioGroup group = (RadioGroup) findViewById(R.id.main_rg_tab);
		group.setOnCheckedChangeListener(this);
		// current is still -1 here, so nothing is hidden and the home fragment is added.
		showTab(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUnreadLabel();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An unknown id matches no case and leaves the current tab as it is.
		switch (checkedId) {
		case R.id.main_rb_home:
			showTab(0);
			break;
		case R.id.main_rb_activity:
			showTab(1);
			break;
		case R.id.main_rb_message:
			showTab(2);
			break;
		case R.id.main_rb_mine:
			showTab(3);
			break;
		}
	}

	private void showTab(int index) {
		// Reselecting the tab already shown does nothing, which avoids an empty transaction.
		if (index == current)
			return;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0)
			ft.hide(fragments[current]);
		// The first visit adds the fragment into main_fl_content. Later visits only show it again.
		if (fragments[index].isAdded())
			ft.show(fragments[index]);
		else
			ft.add(R.id.main_fl_content, fragments[index]);
		ft.commit();
		// Updated only after commit has been called, so the next call hides this tab.
		current = index;
	}

	@Override
	protected void onDestroy() {
		if (activity == this)
			activity = null;
		super.onDestroy();
	}
}
