/*
 * Shows a one-time ViewPager of intro images and then hands off to LoginActivity. The "first"
 * preference defaults to true and is cleared as soon as the intro is shown, so later launches go
 * straight to login. Dragging past the third page starts login once, guarded by loginStarted.
 */
package com.nortebex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.nortebex.R;
import com.nortebex.adapter.MyViewAdapter;
import com.nortebex.common.BaseActivity;
import com.nortebex.utils.SPHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件名称：WelcomeActivity.java
 * 内容摘要：欢迎页
 */

public class WelcomeActivity extends BaseActivity{
	
	private ViewPager mPager;
    private MyViewAdapter mAdapter;
    /**
     * With four pages, index 2 is not the last page, so the user can drag beyond it and
     * onPageScrolled reports a positive offset at position 2; that is what triggers the hand-off.
     */
    private int[] images = new int[] { R.drawable.welcome1,
    		R.drawable.welcome2, R.drawable.welcome3,R.drawable.welcome1};
    private List<View> list = new ArrayList<View>();
    private SPHelper sp;
    /**
     * Set before login starts, because onPageScrolled fires many times during one drag.
     */
    private boolean loginStarted;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);
		sp = SPHelper.make(getApplicationContext());
		// The return skips all pager setup once login has been started and this activity finished.
		if (!sp.getBooleanData("first", true)) { // 介绍页已看过
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		sp.setBooleanData("first", false);
		initData();
		mAdapter = new MyViewAdapter(list);

		mPager = (ViewPager) findViewById(R.id.welcome_vp_img);
		mPager.setAdapter(mAdapter);
		
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// position is the leftmost visible page, so position 2 with an offset above 0.005
				// means the user has just started dragging from the third image toward the fourth.
				if(position == 2&&positionOffset>0.005&&!loginStarted){
					mPager.setCurrentItem(2);
					loginStarted = true;
					Intent in = new Intent(WelcomeActivity.this,LoginActivity.class);
					startActivity(in);
					finish();
					// Called right after startActivity and finish so the slide-left animation
					// replaces the default transition.
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		
	}

	/**
	 * Inflates one welcome_item per entry in images, in order, so list indices match pager
	 * positions.
	 */
	private void initData() {
        for (int i = 0; i < images.length; i++) {
            View v = getLayoutInflater().inflate(R.layout.welcome_item, null);
            ImageView iv = (ImageView) v.findViewById(R.id.logo);
            iv.setImageResource(images[i]);
            list.add(v);
        }
    }
}
