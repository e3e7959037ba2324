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

    @Test
    public void activitiesTabShowsEachByStateRefreshesLoadsMoreAndOpensEachByState() {
        TestApp.login(TestApp.account(1, "小红"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_rb_activity).performClick();
        TestApp.settle();
        PullToRefreshListView refresh = activityList(main);
        ListView lv = refresh.getmPullableView();
        assertEquals(3, lv.getCount());
        assertEquals("北京市:春天的歌|征稿中|0人已报名", row(lv, 0));
        assertEquals("广东省:六一儿童画展|投票中|0人已报名", row(lv, 1));
        assertEquals("广东省:我眼中的秋天||", row(lv, 2));

        List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
        try {
            for (int i = 1; i <= 10; i++)
                added.add(TestApp.server().store.insert("activity", Store.row("title", "新活动" + i, "provincename", "广东省",
                        "pagerstarttime", 1709222400000L, "pagerendtime", 4070880000000L, "starttime", 4071657600000L, "endtime", 4073558400000L)));
            drag(refresh, 10, 600);
            TestApp.settle();
            assertEquals(10, lv.getCount());
            assertEquals("广东省:新活动10|征稿中|0人已报名", row(lv, 0));
            lv.setSelection(9);
            TestApp.settle();
            drag(lv, 300, 100);
            TestApp.settle();
            assertEquals(13, lv.getCount());
            assertEquals("北京市:春天的歌|征稿中|0人已报名", row(lv, 10));
        } finally {
            TestApp.server().store.list("activity").removeAll(added);
        }
        lv.performItemClick(null, 10, 10);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityPagerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("id"));
        lv.performItemClick(null, 11, 11);
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityVoteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("actId"));
        lv.performItemClick(null, 12, 12);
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

    static String row(ListView lv, int i) {
        View v = lv.getAdapter().getView(i, null, lv);
        TextView state = (TextView) v.findViewById(R.id.activity_item_tv_vote);
        return ((TextView) v.findViewById(R.id.activity_item_tv_content)).getText() + "|"
                + (state.getVisibility() == View.VISIBLE ? state.getText() : "") + "|"
                + ((TextView) v.findViewById(R.id.activity_item_tv_in)).getText();
    }
}
