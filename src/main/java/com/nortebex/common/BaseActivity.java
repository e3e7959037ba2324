/*
 * Base screen that wraps a page layout in a shared title-bar layout and provides a lazily created
 * loading dialog. Subclasses call addContentView. The overridden setContentView then picks up the
 * title text and back icon. The back icon and the system back key both route through doFinish, so
 * a subclass overrides that one hook to change how the screen closes.
 */
package com.nortebex.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortebex.R;
import com.zenlelin.opp.im.dialog.DialogLoading;

/**
 * 页面基类：标题栏、加载框、返回
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Set in onCreate; it is null before super.onCreate has run.
	 */
	protected Activity context;
	protected TextView tvTitle;
	protected ImageView ivBack;
	private DialogLoading loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	/**
	 * 把页面布局放到带标题栏的基础布局里
	 */
	public void addContentView(int layoutResID) {
		// This calls the overridden setContentView, so tvTitle and ivBack come from the base
		// layout before the page layout is inflated into its content frame.
		setContentView(R.layout.base_activity);
		getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.base_fl_content));
	}

	/**
	 * 布局里有标题栏时取出标题和返回按钮
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Both views are null when the layout has no title bar. Callers such as PrivacyActivity
		// dereference tvTitle directly, so they must use a layout that has one.
		tvTitle = (TextView) findViewById(R.id.title_view_tv_title);
		ivBack = (ImageView) findViewById(R.id.title_view_iv_left);
		if (ivBack != null)
			ivBack.setOnClickListener(this);
	}

	public void showLoading() {
		// The dialog is created on first use and reused afterwards, so repeated calls show the
		// same instance.
		if (loading == null)
			loading = new DialogLoading(this);
		loading.show();
	}

	public void dismissLoading() {
		// Safe to call when nothing is showing or the dialog was never created.
		if (loading != null && loading.isShowing())
			loading.dismiss();
	}

	protected void doFinish() {
		finish();
	}

	@Override
	public void onBackPressed() {
		doFinish();
	}

	@Override
	public void onClick(View v) {
		// super.onClick in subclasses reaches this, so the back icon keeps working when a subclass
		// handles its own clicks.
		if (v.getId() == R.id.title_view_iv_left)
			doFinish();
	}
}
