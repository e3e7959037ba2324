/*
 * Plugs a plain ListView into the pull-to-refresh container and decides when a downward drag may
 * reveal the header.
 */
package com.nortebex.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 下拉刷新的ListView，列表由getmPullableView()取得
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createPullableView(Context context) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		ListView lv = getmPullableView();
		// An empty list counts as at the top; otherwise the first row must be position 0 and not
		// scrolled above the list's top padding.
		return lv.getChildCount() == 0
				|| (lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop());
	}
}
