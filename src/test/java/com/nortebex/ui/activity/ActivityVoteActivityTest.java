/*
 * Tests the vote screen, a staggered grid of an activity's works below header views. work() stores
 * a work for a new pupil account named "作者" plus the title. voteScreen opens the screen with the
 * activity id in both id and actId, as the list does during voting. cell reads a grid item as
 * "title|author|votes", shifting the index past the header views. The tests vote from the grid,
 * search, open a detail, follow the submit label in phase 0, and recover from a failed page load.
 */
package com.nortebex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.etsy.android.grid.StaggeredGridView;
import com.nortebex.R;
import com.nortebex.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActivityVoteActivityTest {

    /** A work another pupil submitted to the activity. */
    static Map<String, Object> work(Object activityId, String title) {
        // The fields go to TestApp.work as key-value pairs, and the vote count starts at 0.
        return TestApp.work(TestApp.account(1, "作者" + title), title, "content", title + "的介绍", "tearchername", "李老师",
                "activity_id", String.valueOf(activityId), "votes", 0);
    }

    /** The vote screen as the activity list opens it during the voting period. */
    static Activity voteScreen(Object activityId) {
        String id = String.valueOf(activityId);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ActivityVoteActivity.class).putExtra("id", id).putExtra("actId", id).putExtra("pic", "");
        Activity screen = Robolectric.buildActivity(ActivityVoteActivity.class, in).setup().get();
        TestApp.settle();
        return screen;
    }

    @Test
    public void voteForAWorkInTheGridAndSearchTheActivitysWorks() {
        Map<String, Object> act = ActivityListTest.activity("合唱比赛", 1);
        Map<String, Object> rose = work(act.get("id"), "玫瑰" + System.nanoTime());
        Map<String, Object> bird = work(act.get("id"), "小鸟" + System.nanoTime());
        TestApp.login(TestApp.account(1, "小东"));
        Activity screen = voteScreen(act.get("id"));
        assertEquals("合唱比赛", TestApp.text(screen, R.id.activity_tv_title));
        assertEquals("投票中", TestApp.text(screen, R.id.activity_tv_state));
        // bird was added after rose and comes first, so the grid lists newest first.
        assertEquals(bird.get("title") + "|作者" + bird.get("title") + "|投票：0", cell(screen, 0));
        StaggeredGridView grid = (StaggeredGridView) screen.findViewById(R.id.grid_view);
        // Adapter position 2 is rose's cell, since cell() later reads rose as item 1 once the
        // header is skipped.
        View cell = grid.getAdapter().getView(2, null, grid);
        cell.findViewById(R.id.vote_item_tv_vote).performClick();
        TestApp.settle();
        assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
        assertEquals(rose.get("title") + "|作者" + rose.get("title") + "|投票：1", cell(screen, 1));
        // The returned map reflects the stored row, so the vote shows up on it.
        assertEquals(1, rose.get("votes"));

        ((EditText) screen.findViewById(R.id.home_et_search)).setText((String) rose.get("title"));
        screen.findViewById(R.id.home_tv_search).performClick();
        // Searching opens a second vote screen that holds only the matching work.
        Activity found = TestApp.next(screen, ActivityVoteActivity.class);
        TestApp.settle();
        grid = (StaggeredGridView) found.findViewById(R.id.grid_view);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(rose.get("title") + "|作者" + rose.get("title") + "|投票：1", cell(found, 0));
        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(found).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(String.valueOf(rose.get("id")), detail.getStringExtra("id"));
    }

    @Test
    public void duringSubmissionsTheLabelOpensTheFormAndAPageThatFailedLoadsOnTheNextScroll() {
        Map<String, Object> act = ActivityListTest.activity("书画展", 0);
        // Twelve works are more than one page, and the first load shows ten of them.
        for (int i = 0; i < 12; i++)
            work(act.get("id"), "山水" + i + "-" + System.nanoTime());
        TestApp.login(TestApp.account(1, "小文"));
        Activity screen = voteScreen(act.get("id"));
        assertEquals("马上投稿", TestApp.text(screen, R.id.activity_tv_state));
        screen.findViewById(R.id.activity_tv_state).performClick();
        Intent form = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityPublicActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(String.valueOf(act.get("id")), form.getStringExtra("id"));

        StaggeredGridView grid = (StaggeredGridView) screen.findViewById(R.id.grid_view);
        // Subtracting the header views leaves the number of works loaded.
        assertEquals(10, grid.getAdapter().getCount() - grid.getHeaderViewsCount());
        // With the list request failing, scrolling past the end shows "网络有误". The next scroll then
        // loads the remaining two, so the failed page was not skipped.
        TestApp.failing("/api/work/list", true, () -> TestApp.scrollPastEnd(grid));
        assertEquals("网络有误", ShadowToast.getTextOfLatestToast());
        TestApp.scrollPastEnd(grid);
        assertEquals(12, grid.getAdapter().getCount() - grid.getHeaderViewsCount());
    }

    /** A work in the grid as the user sees it: title, author and votes. */
    static String cell(Activity screen, int i) {
        StaggeredGridView grid = (StaggeredGridView) screen.findViewById(R.id.grid_view);
        // A fresh cell is built with no view to reuse, so it shows the adapter's current data.
        View v = grid.getAdapter().getView(i + grid.getHeaderViewsCount(), null, grid);
        return TestApp.text(v, R.id.vote_item_tv_title) + "|" + TestApp.text(v, R.id.vote_item_tv_name) + "|"
                + TestApp.text(v, R.id.vote_item_tv_vote);
    }
}
