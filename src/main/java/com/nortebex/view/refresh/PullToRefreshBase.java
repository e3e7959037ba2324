/*
 * A vertical container whose first child is a header with a state label and a time label, and
 * whose second child is the subclass's scrollable view. The header is hidden by a negative top
 * padding equal to its measured height, and dragging reduces that padding to reveal it.
 * onInterceptTouchEvent records where a gesture starts and takes it over once the finger moves
 * down past the touch slop while the child is at its top; onTouchEvent then follows the drag and
 * on release either starts a refresh or hides the header again. setMode must be given
 * PULL_DOWN_TO_REFRESH, or touches are never taken over.
 */
package com.nortebex.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortebex.R;

/**
 * 下拉刷新容器：上方是隐藏的刷新头，下方是可拉动的控件。
 * 控件在顶部时往下拉超过刷新头的高度再松开，回调onRefreshHeader，直到onRefreshComplete
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_DOWN_TO_REFRESH
	}

	public interface OnRefreshHeaderListener {
		void onRefreshHeader();
	}

	/**
	 * PULL while the drag is shorter than the header, RELEASE once letting go would refresh,
	 * REFRESHING until onRefreshComplete is called.
	 */
	private static final int PULL = 0, RELEASE = 1, REFRESHING = 2;

	protected T mPullableView;
	private TextView tvState, tvTime;
	private int headerHeight, touchSlop, state;
	private float startY;
	private Mode mode;
	private OnRefreshHeaderListener onRefreshHeaderListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LinearLayout header = new LinearLayout(context);
		header.setOrientation(VERTICAL);
		header.setGravity(Gravity.CENTER);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		header.setPadding(0, pad, 0, pad);
		tvState = new TextView(context);
		tvTime = new TextView(context);
		tvState.setTextColor(getResources().getColor(R.color.color_666666));
		tvTime.setTextColor(getResources().getColor(R.color.color_666666));
		header.addView(tvState);
		header.addView(tvTime);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mPullableView = createPullableView(context);
		addView(mPullableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		// Measured with unspecified specs before any layout so its natural height is known in the
		// constructor.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		// Starts hidden and in PULL state.
		onRefreshComplete();
	}

	protected abstract T createPullableView(Context context);

	/** 可拉动的控件是否已在顶部 */
	protected abstract boolean isReadyForPull();

	public T getmPullableView() {
		return mPullableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshHeaderListener(OnRefreshHeaderListener listener) {
		onRefreshHeaderListener = listener;
	}

	public void onRefreshComplete() {
		setState(PULL);
		// Also hides the header when a drag ends short of the release point.
		setPadding(0, -headerHeight, 0, 0);
	}

	public void onRefreshComplete(String lastUpdateLabel) {
		tvTime.setText(lastUpdateLabel);
		onRefreshComplete();
	}

	private void setState(int state) {
		this.state = state;
		tvState.setText(state == PULL ? "下拉刷新" : state == RELEASE ? "松开刷新" : "正在刷新...");
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing the container never intercepts, so the child keeps scrolling normally.
		if (mode != Mode.PULL_DOWN_TO_REFRESH || state == REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move larger than the touch slop counts, and only when the child
			// cannot scroll further up; startY comes from the preceding ACTION_DOWN.
			return ev.getY() - startY > touchSlop && isReadyForPull();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state == REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// 拉动距离减半，超过刷新头高度即可松开刷新
			int dy = Math.max(0, (int) ((ev.getY() - startY) / 2));
			// Example: 200 pixels of finger travel give dy 100; with an 80 pixel header the top
			// padding becomes 20 and the state RELEASE.
			setPadding(0, dy - headerHeight, 0, 0);
			setState(dy >= headerHeight ? RELEASE : PULL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Letting go in RELEASE keeps the header fully shown with zero padding until
			// onRefreshComplete; any shorter drag snaps it back.
			if (state == RELEASE) {
				setState(REFRESHING);
				setPadding(0, 0, 0, 0);
				if (onRefreshHeaderListener != null) {
					onRefreshHeaderListener.onRefreshHeader();
				}
			} else {
				onRefreshComplete();
			}
			break;
		}
		return true;
	}
}
