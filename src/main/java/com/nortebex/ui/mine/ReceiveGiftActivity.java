/*
 * Hosts two swipeable gift-record pages in a ViewPager with an underline indicator: integral gifts
 * at position 0 and work gifts at position 1. onCreate uses the @ViewInject fields right after
 * setContentView, so they must be bound by then. Tapping a tab label moves the indicator, and the
 * page changes reported back through onPageSelected decide which label is marked selected.
 */
package com.nortebex.ui.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenlelin.opp.im.activity.BasicActivity;
import com.zenlelin.opp.im.widget.anotation.ViewInject;
import com.viewpagerindicator.UnderlinePageIndicator;
import com.nortebex.R;
import com.nortebex.adapter.MyFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class ReceiveGiftActivity extends BasicActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,Handler.Callback{

	private MyFragmentAdapter adapter;
	@ViewInject(id = R.id.gift_container)
	private ViewPager giftContainer;

	@ViewInject(id = R.id.gift_indicator)
    private UnderlinePageIndicator mIndicator;
	@ViewInject(id = R.id.integral_gift)
	private TextView integralGift;
	@ViewInject(id = R.id.works_gift)
	private TextView worksGift;
	@ViewInject(id = R.id.back)
	private ImageButton back;

	private ReceiveWorkGiftFragment worksGiftFragment;
	private ReceiveIntegralGiftFragment integralGiftFragment;
	/**
	 * The order of fragments in this list defines the page indexes that onPageSelected and onClick
	 * rely on: 0 is integral, 1 is works.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_gift);
		integralGiftFragment = new ReceiveIntegralGiftFragment();
		list.add(integralGiftFragment);
		worksGiftFragment = new ReceiveWorkGiftFragment();
		list.add(worksGiftFragment);
		adapter = new MyFragmentAdapter(getSupportFragmentManager(), list);
		giftContainer.setAdapter(adapter);
		mIndicator.setViewPager(giftContainer);
		mIndicator.setSelectedColor(getResources().getColor(
				R.color.color_cc3333));
		mIndicator.setFades(false);
		// Page changes reach onPageSelected through the indicator, which was given the pager just
		// above.
		mIndicator.setOnPageChangeListener(this);
		integralGift.setOnClickListener(this);
		back.setOnClickListener(this);
		worksGift.setOnClickListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pos) {
		// Exactly one label is selected after each page change; any position other than 0 selects
		// the works label.
		if (pos == 0) {
			integralGift.setSelected(true);
			worksGift.setSelected(false);
		} else {
			integralGift.setSelected(false);
			worksGift.setSelected(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.integral_gift:
			// Moves the pager through the indicator; the label state follows through
			// onPageSelected.
			mIndicator.setCurrentItem(0);
			break;
		case R.id.works_gift:
			mIndicator.setCurrentItem(1);
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returns false, so no message is reported as handled.
		return false;
	}
	
}
