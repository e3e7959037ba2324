/*
 * Tests the work detail screen: its fields, comment list, adding a comment, voting once, sharing,
 * and the refusals for empty input and a repeat vote. detail(grid) taps adapter position 1 of a
 * vote grid, the first work after the header. It builds ArticleDetailActivity from the intent that
 * tap started and settles so the work and its comments have loaded. The last test loads the detail
 * while the detail request fails, then checks that share and picture taps start nothing.
 */
package com.nortebex.ui.activity;

import static com.nortebex.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.etsy.android.grid.StaggeredGridView;
import com.nortebex.R;
import com.nortebex.TestApp;
import com.nortebex.server.Store;
import com.zenlelin.opp.im.activity.share.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailActivityTest {

    /** The work's detail as a tap on the first work of the activity's vote grid opens it. */
    static Activity detail(Object activityId) {
        // Opens the activity's vote screen first, then taps through to its first work.
        return detail(ActivityVoteActivityTest.voteScreen(activityId));
    }

    /** The work's detail as a tap on the first work of the vote grid opens it. */
    static Activity detail(Activity grid) {
        ((StaggeredGridView) grid.findViewById(R.id.grid_view)).performItemClick(null, 1, 1);
        Activity detail = Robolectric.buildActivity(ArticleDetailActivity.class, shadowOf(grid).getNextStartedActivity()).setup().get();
        TestApp.settle();
        return detail;
    }

    @Test
    public void aWorksDetailShowsItsCommentsTakesOneAndAVoteAndShares() {
        Map<String, Object> act = ActivityListTest.activity("童谣大赛", 1);
        Map<String, Object> work = ActivityVoteActivityTest.work(act.get("id"), "月亮" + System.nanoTime());
        Map<String, Object> other = TestApp.account(1, "小北");
        // A comment from another account is stored before the screen opens, so the detail starts
        // with one comment.
        TestApp.server().store.insert("comment", Store.row("workid", work.get("id"), "userno", other.get("userno"),
                "content", "真好看", "p_userno", "0", "createtime", System.currentTimeMillis()));
        TestApp.login(TestApp.account(1, "小西"));
        Activity detail = detail(act.get("id"));
        // The expected fields are title, the intro made by work(), the author "作者" plus title, the
        // teacher 李老师, 0 votes, and one comment.
        assertEquals(work.get("title") + "|" + work.get("title") + "的介绍|作者" + work.get("title") + "|李老师|0|1条评论",
                text(detail, R.id.detail_tv_title) + "|" + text(detail, R.id.detail_tv_content) + "|" + text(detail, R.id.detail_tv_author)
                + "|" + text(detail, R.id.detail_tv_guide) + "|" + text(detail, R.id.detail_tv_vote) + "|" + text(detail, R.id.detail_tv_comment));
        assertEquals("小北|真好看", comment(detail, 0));

        ((EditText) detail.findViewById(R.id.detail_et_comment)).setText("画得真像");
        detail.findViewById(R.id.detail_iv_comment).performClick();
        TestApp.settle();
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The new comment appears after the existing one, under the signed-in pupil's name.
        assertEquals("小西|画得真像", comment(detail, 1));
        // The server must hold the comment as the work's second comment.
        assertEquals("画得真像", TestApp.server().store.findAll("comment", "workid", work.get("id")).get(1).get("content"));

        detail.findViewById(R.id.detail_rl_vote).performClick();
        TestApp.settle();
        assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
        // The vote label and the stored row both go from 0 to 1.
        assertEquals("1", text(detail, R.id.detail_tv_vote));
        assertEquals(1, work.get("votes"));

        detail.findViewById(R.id.detail_tv_share).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(String.valueOf(work.get("id")), share.getStringExtra("workId"));
        // The share screen gets the work's id and uses its title as the message.
        assertEquals(work.get("title"), share.getStringExtra("message"));
    }

    @Test
    public void anEmptySearchOrCommentAndASecondVoteAreRefused() {
        Map<String, Object> act = ActivityListTest.activity("故事大王", 1);
        Map<String, Object> work = ActivityVoteActivityTest.work(act.get("id"), "狐狸" + System.nanoTime());
        TestApp.login(TestApp.account(1, "小南"));
        Activity grid = ActivityVoteActivityTest.voteScreen(act.get("id"));
        // An empty search is refused at once, with no request to settle.
        grid.findViewById(R.id.home_tv_search).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        Activity detail = detail(grid);
        // An empty comment is refused in the same way before any request.
        detail.findViewById(R.id.detail_iv_comment).performClick();
        assertEquals("请输入评论吧", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.detail_rl_vote).performClick();
        TestApp.settle();
        // The second vote is refused, and both the label and the stored count stay at 1.
        detail.findViewById(R.id.detail_rl_vote).performClick();
        TestApp.settle();
        assertEquals("你已经投过票了", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(detail, R.id.detail_tv_vote));
        assertEquals(1, work.get("votes"));
    }

    @Test
    public void aDetailThatFailedToLoadIgnoresShareAndPictureTaps() {
        Map<String, Object> work = TestApp.work(TestApp.account(1, "小凯"), "桥" + System.nanoTime());
        TestApp.login(TestApp.account(1, "小可"));
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("id", String.valueOf(work.get("id")));
        // A one-element array holds the activity, because the lambda can only capture effectively
        // final locals.
        Activity[] detail = new Activity[1];
        TestApp.failing("/api/work/detail", true, () -> {
            detail[0] = Robolectric.buildActivity(ArticleDetailActivity.class, in).setup().get();
            TestApp.settle();
        });
        detail[0].findViewById(R.id.detail_tv_share).performClick();
        detail[0].findViewById(R.id.detail_iv_img).performClick();
        // Neither tap may start a screen when the work never loaded.
        assertNull(shadowOf(detail[0]).getNextStartedActivity());
    }

    static String comment(Activity detail, int i) {
        ListView lv = (ListView) detail.findViewById(R.id.common_lv);
        // A fresh row view is built for comment i, which is read as "name|content".
        View v = lv.getAdapter().getView(i, null, lv);
        return text(v, R.id.comment_tv_name) + "|" + text(v, R.id.comment_tv_content);
    }
}
