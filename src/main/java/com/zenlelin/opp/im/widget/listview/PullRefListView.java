/*
 * ListView with a collapsible header and a load-more footer. The header holds a text box whose
 * layout height starts at 0. Pulling down at the top of the list grows it, and releasing past its
 * natural measured height sets refreshing, pins the header at that height and calls onRefresh;
 * stopRefresh collapses it. The footer is hidden until setPullLoadEnable(true). After that, a
 * click on the footer, or an upward scroll that stops with the last row visible, calls onLoadMore
 * once, until stopLoadMore or setPullLoadEnable clears loading.
 */
package com.zenlelin.opp.im.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlelin.opp.im.R;

/**
 * 下拉刷新、上拉加载的ListView。
 * 在顶部下拉超过刷新头高度后松开回调onRefresh，直到stopRefresh；
 * 允许加载时，点击底部“查看更多”或滚动停在底部回调onLoadMore，直到stopLoadMore或setPullLoadEnable
 */
public class PullRefListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener listener;
    private LinearLayout headerContent;
    private TextView tvHeader, tvTime, tvFooter;
    private int headerHeight;
    /**
     * -1 means no touch position is known yet; release resets it to this value.
     */
    private float lastY = -1;
    /**
     * Refresh starts enabled and loading disabled; pullUp records whether the last finger move
     * went upward.
     */
    private boolean enableRefresh = true, enableLoad, refreshing, loading, pullUp;

    public PullRefListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        headerContent.setPadding(0, pad, 0, pad);
        tvHeader = newText(context, "下拉刷新", 0);
        tvTime = newText(context, "", 0);
        headerContent.addView(tvHeader);
        headerContent.addView(tvTime);
        // Measuring without constraints gives the natural height, used as the release threshold,
        // before the wrapper assigns height 0 so the header starts hidden.
        headerContent.measure(0, 0);
        headerHeight = headerContent.getMeasuredHeight();
        LinearLayout header = new LinearLayout(context);
        header.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);

        tvFooter = newText(context, "查看更多", pad);
        tvFooter.setVisibility(View.GONE);
        tvFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        LinearLayout footer = new LinearLayout(context);
        footer.addView(tvFooter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);

        // Set through super directly; a caller's own setOnScrollListener replaces this listener
        // and with it the bottom-load trigger.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 向上滑动停在底部时加载
                if (scrollState == SCROLL_STATE_IDLE && pullUp && getLastVisiblePosition() == getCount() - 1) {
                    // getCount includes the header and footer rows, so this fires when the footer
                    // row is in view; startLoadMore still ignores it unless loading is enabled and
                    // not already running.
                    startLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private TextView newText(Context context, String text, int pad) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, pad, 0, pad);
        tv.setTextColor(getResources().getColor(R.color.color_666666));
        return tv;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        enableRefresh = enable;
    }

    /**
     * Also clears a pending load and resets the footer text, so it can end a load just as
     * stopLoadMore does.
     */
    public void setPullLoadEnable(boolean enable) {
        enableLoad = enable;
        loading = false;
        tvFooter.setText("查看更多");
        tvFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            tvHeader.setText("下拉刷新");
            setVisibleHeight(0);
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            tvFooter.setText("查看更多");
        }
    }

    public void setRefreshTime(String time) {
        // The label is a format string resource that takes time as its argument.
        tvTime.setText(getContext().getString(R.string.pull_to_refresh_last_updatetime_label, time));
    }

    private void startLoadMore() {
        // This guard prevents a second onLoadMore while one is pending.
        if (enableLoad && !loading) {
            loading = true;
            tvFooter.setText("正在加载...");
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }

    private int getVisibleHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        // Clamped at 0 so pushing up never makes the height negative.
        lp.height = Math.max(0, height);
        headerContent.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers gestures whose ACTION_DOWN this view did not receive by starting from the first
        // event seen.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = ev.getRawY() - lastY;
            lastY = ev.getRawY();
            if (dy != 0) {
                // A zero move keeps the previous direction.
                pullUp = dy < 0;
            }
            // The header grows only at the top of the list, and upward moves are followed only
            // while it is open, so the user can push it closed again.
            if (enableRefresh && !refreshing && getFirstVisiblePosition() == 0 && (getVisibleHeight() > 0 || dy > 0)) {
                // Movement is damped by 1.8: a 90px drag opens the header by 50px.
                setVisibleHeight(getVisibleHeight() + (int) (dy / 1.8f));
                tvHeader.setText(getVisibleHeight() > headerHeight ? "松开刷新" : "下拉刷新");
                // Keeps the list scrolled to the header while it resizes.
                setSelection(0);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            lastY = -1;
            if (!refreshing && getVisibleHeight() > 0) {
                // E.g. with a measured height of 120px, releasing at 130px starts a refresh and
                // snaps to 120px, while releasing at 100px just collapses the header.
                if (enableRefresh && getVisibleHeight() > headerHeight) {
                    refreshing = true;
                    tvHeader.setText("正在刷新...");
                    setVisibleHeight(headerHeight);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    setVisibleHeight(0);
                }
            }
            break;
        }
        // The base ListView still handles every event for scrolling and item clicks.
        return super.onTouchEvent(ev);
    }
}
