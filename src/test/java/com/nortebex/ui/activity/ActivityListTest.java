/*
 * Tests the main screen's activities tab: each row's state label, pull-to-refresh, loading more on
 * scroll, which screen a tap opens in each phase, and that a failed refresh keeps the page count.
 * Each test adds its own rows to the server's activity table through activity(). In finally it
 * clears the table's tail, leaving the shared store as it was. activityList, find and row turn the
 * list into strings of the form "province:title|state|count" for the assertions, and open taps a
 * row and returns the intent it started.
 */
package com.nortebex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActivityListTest {
    /**
     * One day in milliseconds.
     */
    private static final long DAY = 86400000L;

    /** An activity as an admin makes it: phase 0 takes submissions, 1 votes, 2 is over. */
    static Map<String, Object> activity(String title, int phase) {
        // The submission end moves ten days per phase. Phase 0 ends submissions in 10 days. Phase
        // 1 ends them now and runs the activity from tomorrow for 10 days. Phase 2 ended
        // submissions 10 days ago and the activity ends now.
        long now = System.currentTimeMillis(), pagerEnd = now + (1 - phase) * 10 * DAY;
        // The returned map is used as the stored row: its generated id is read, and other tests
        // see changes to it such as votes.
        return TestApp.server().store.insert("activity", Store.row("title", title, "provincename", "广东省", "content", title + "简介",
                "pagerstarttime", pagerEnd - 30 * DAY, "pagerendtime", pagerEnd, "starttime", pagerEnd + DAY, "endtime", pagerEnd + 10 * DAY));
    }

    /** Works on its own activities (newest first, so on the first page), removed afterwards, pass or fail. */
    @Test
    public void activitiesTabShowsEachByStateRefreshesLoadsMoreAndOpensEachByState() {
        // This is taken to be the live table, since the finally block removes the added rows by
        // trimming it.
        List<Map<String, Object>> activities = TestApp.server().store.list("activity");
        int before = activities.size();
        try {
            Map<String, Object> open = activity("春天的歌会", 0), voting = activity("六一画展", 1);
            activity("秋天的画", 2);
            MainActivity main = TestApp.main(TestApp.account(1, "小红"), R.id.main_rb_activity).get();
            PullToRefreshListView refresh = activityList(main);
            ListView lv = refresh.getmPullableView();
            // A limit of -1 keeps trailing empty strings, so a hidden state still gives "" at
            // index 1.
            assertEquals("征稿中", row(lv, find(lv, "广东省:春天的歌会")).split("\\|", -1)[1]);
            assertEquals("投票中", row(lv, find(lv, "广东省:六一画展")).split("\\|", -1)[1]);
            assertEquals("", row(lv, find(lv, "广东省:秋天的画")).split("\\|", -1)[1]);

            for (int i = 1; i <= 10; i++)
                activity("新活动" + i, 0);
            // Dragging the list down pulls to refresh. After settling, the first page holds ten
            // rows, newest first, so the last one added is row 0.
            TestApp.drag(refresh, 10, 600);
            TestApp.settle();
            assertEquals(10, lv.getCount());
            assertEquals("广东省:新活动10|征稿中|0人已报名", row(lv, 0));
            lv.setSelection(9);
            TestApp.settle();
            TestApp.drag(lv, 300, 100);
            TestApp.settle();
            // Scrolling past row 9 loads the second page of up to ten more. If the store holds
            // fewer than 20 activities in all, the list shows them all.
            assertEquals(Math.min(20, activities.size()), lv.getCount());
            // Rows 0 to 9 are 新活动10 down to 新活动1, so row 9 is 新活动1.
            assertEquals("广东省:新活动1|征稿中|0人已报名", row(lv, 9));

            // The three earlier activities come right after the ten new ones, so they are within
            // the 20 loaded rows.
            Intent next = open(main, lv, "广东省:春天的歌会");
            assertEquals(ActivityPagerActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(String.valueOf(open.get("id")), next.getStringExtra("id"));
            next = open(main, lv, "广东省:六一画展");
            assertEquals(ActivityVoteActivity.class.getName(), next.getComponent().getClassName());
            // The vote screen gets the id under "actId", and the past-activity screen gets the
            // title instead.
            assertEquals(String.valueOf(voting.get("id")), next.getStringExtra("actId"));
            next = open(main, lv, "广东省:秋天的画");
            assertEquals(ActivityOldActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("秋天的画", next.getStringExtra("title"));
        } finally {
            // Clearing this sublist removes every row this test added from the live table, whether
            // the test passed or failed.
            activities.subList(before, activities.size()).clear();
        }
    }

    @Test
    public void aFailedReloadLeavesThePageSoMoreLoadsTheNextOne() {
        List<Map<String, Object>> activities = TestApp.server().store.list("activity");
        int before = activities.size();
        try {
            for (int i = 1; i <= 25; i++)
                activity("活动" + i, 0);
            MainActivity main = TestApp.main(TestApp.account(1, "小青"), R.id.main_rb_activity).get();
            PullToRefreshListView refresh = activityList(main);
            ListView lv = refresh.getmPullableView();
            TestApp.scrollPastEnd(lv);
            assertEquals("广东省:活动6|征稿中|0人已报名", row(lv, 19));
            lv.setSelection(0);
            TestApp.settle();
            // The refresh fails, yet the 20 loaded rows stay. The next scroll must fetch page
            // three, so row 20 is 活动5 and no page is repeated.
            TestApp.failing("/api/activity/list", false, () -> {
                TestApp.drag(refresh, 10, 600);
                TestApp.settle();
            });
            assertEquals(20, lv.getCount());
            TestApp.scrollPastEnd(lv);
            assertEquals("广东省:活动5|征稿中|0人已报名", row(lv, 20));
        } finally {
            activities.subList(before, activities.size()).clear();
        }
    }

    /** Taps the activity's row: the screen it starts. */
    static Intent open(MainActivity main, ListView lv, String title) {
        int at = find(lv, title);
        // The row index is passed as both position and id.
        lv.performItemClick(null, at, at);
        return shadowOf(main).getNextStartedActivity();
    }

    static PullToRefreshListView activityList(MainActivity main) {
        ViewGroup content = (ViewGroup) main.findViewById(R.id.main_fl_content);
        // Each child of the content frame is searched, since only the activities page has a
        // PullToRefreshListView under common_lv.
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
        // The adapter builds a fresh view with no view to reuse, so the text shows current data
        // without laying out the list.
        View v = lv.getAdapter().getView(i, null, lv);
        TextView state = (TextView) v.findViewById(R.id.activity_item_tv_vote);
        return TestApp.text(v, R.id.activity_item_tv_content) + "|"
                + (state.getVisibility() == View.VISIBLE ? state.getText() : "") + "|"
                + TestApp.text(v, R.id.activity_item_tv_in);
    }
}
