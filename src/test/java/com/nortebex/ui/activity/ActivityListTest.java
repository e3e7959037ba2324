package com.nortebex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nortebex.R;
import com.nortebex.TestApp;
import com.nortebex.server.Store;
import com.nortebex.ui.MainActivity;
import com.nortebex.view.refresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActivityListTest {
    private static final long DAY = 86400000L;

    /** An activity as an admin makes it: phase 0 takes submissions, 1 votes, 2 is over. */
    static Map<String, Object> activity(String title, int phase) {
        long now = System.currentTimeMillis(), pagerEnd = now + (1 - phase) * 10 * DAY;
        return TestApp.server().store.insert("activity", Store.row("title", title, "provincename", "广东省", "content", title + "简介",
                "pagerstarttime", pagerEnd - 30 * DAY, "pagerendtime", pagerEnd, "starttime", pagerEnd + DAY, "endtime", pagerEnd + 10 * DAY));
    }

    /** The activities tab of the main screen, as a user who just logged in opens it. */
    static MainActivity activitiesTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_rb_activity).performClick();
        TestApp.settle();
        return main;
    }

    @Test
    public void activitiesTabShowsEachByStateRefreshesLoadsMoreAndOpensEachByState() {
        TestApp.login(TestApp.account(1, "小红"));
        MainActivity main = activitiesTab();
        PullToRefreshListView refresh = activityList(main);
        ListView lv = refresh.getmPullableView();
        int spring = find(lv, "北京市:春天的歌"), june = find(lv, "广东省:六一儿童画展"), autumn = find(lv, "广东省:我眼中的秋天");
        assertEquals("征稿中", row(lv, spring).split("\\|", -1)[1]);
        assertEquals("投票中", row(lv, june).split("\\|", -1)[1]);
        assertEquals("", row(lv, autumn).split("\\|", -1)[1]);

        List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
        for (int i = 1; i <= 10; i++)
            added.add(activity("新活动" + i, 0));
        drag(refresh, 10, 600);
        TestApp.settle();
        assertEquals(10, lv.getCount());
        assertEquals("广东省:新活动10|征稿中|0人已报名", row(lv, 0));
        lv.setSelection(9);
        TestApp.settle();
        drag(lv, 300, 100);
        TestApp.settle();
        assertEquals(Math.min(20, TestApp.server().store.list("activity").size()), lv.getCount());
        assertEquals("广东省:新活动1|征稿中|0人已报名", row(lv, 9));
        TestApp.server().store.list("activity").removeAll(added);
        spring = find(lv, "北京市:春天的歌");
        june = find(lv, "广东省:六一儿童画展");
        autumn = find(lv, "广东省:我眼中的秋天");

        lv.performItemClick(null, spring, spring);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityPagerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("id"));
        lv.performItemClick(null, june, june);
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityVoteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("actId"));
        lv.performItemClick(null, autumn, autumn);
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityOldActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("我眼中的秋天", next.getStringExtra("title"));
    }

    static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        for (int i = 1; i <= 5; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 10, fromY + (toY - fromY) * i / 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    static PullToRefreshListView activityList(MainActivity main) {
        ViewGroup content = (ViewGroup) main.findViewById(R.id.main_fl_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i).findViewById(R.id.common_lv);
            if (v instanceof PullToRefreshListView)
                return (PullToRefreshListView) v;
        }
        throw new AssertionError("no activity list");
    }

    static int find(ListView lv, String title) {
        for (int i = 0; i < lv.getCount(); i++)
            if (row(lv, i).startsWith(title + "|"))
                return i;
        throw new AssertionError("no row " + title);
    }

    /** A row as the user sees it: title, state (when shown) and how many took part. */
    static String row(ListView lv, int i) {
        View v = lv.getAdapter().getView(i, null, lv);
        TextView state = (TextView) v.findViewById(R.id.activity_item_tv_vote);
        return ((TextView) v.findViewById(R.id.activity_item_tv_content)).getText() + "|"
                + (state.getVisibility() == View.VISIBLE ? state.getText() : "") + "|"
                + ((TextView) v.findViewById(R.id.activity_item_tv_in)).getText();
    }
}
