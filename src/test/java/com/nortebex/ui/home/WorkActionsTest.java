/*
 * Exercises what a viewer can do to a work in the home feed: send a gift, comment by text or
 * voice, reply, delete their own comment or work, report it, and each refusal. Helpers click a
 * control on a feed row and take the latest dialog, then type into that dialog and press its
 * buttons. The tests then read both the redrawn row and the rows the test server stored. row is
 * called again after each action rather than reusing an earlier View, since the assertions are
 * about the redrawn row.
 */
package com.nortebex.ui.home;

import static com.nortebex.TestApp.text;
import static com.nortebex.TestApp.work;
import static com.nortebex.ui.home.HomeFeedTest.feed;
import static com.nortebex.ui.home.HomeFeedTest.item;
import static com.nortebex.ui.home.HomeFeedTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nortebex.R;
import com.nortebex.TestApp;
import com.nortebex.server.Store;
import com.nortebex.ui.mine.StudentActivity;
import com.zenlelin.opp.im.widget.RecordWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WorkActionsTest {
    /**
     * This is the store the server writes to, so tests can seed rows before the feed loads and
     * check afterwards what an action saved.
     */
    private final Store store = TestApp.server().store;

    /** Clicks a view of the list's first row and returns the dialog it opens. */
    static Dialog open(ListView lv, int id) {
        // Only the first row is used. Idling the main looper lets the click's posted work show the
        // dialog before getLatestDialog reads it.
        row(lv, 0).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    static void type(Dialog d, int id, String s) {
        ((EditText) d.findViewById(id)).setText(s);
    }

    static void click(Dialog d, int id) {
        // Every press is followed by settle, and the toast and store checks after click rely on
        // it.
        d.findViewById(id).performClick();
        TestApp.settle();
    }

    @Test
    public void giftSentToAWorkShowsOnItAndCostsTheSenderItsPoints() {
        Map<String, Object> author = TestApp.account(1, "小明"), me = TestApp.account(1, "小红");
        Map<String, Object> w = work(author, "春天");
        // Two points per share day: four share rows dated days 1 to 4 give 8 points, enough for
        // the 5-point gift at index 1.
        for (int day = 1; day <= 4; day++) // four days' shares: 8 points
            store.insert("point", Store.row("uid", me.get("uid"), "userno", me.get("userno"), "type", "share", "createtime", day * 86400000L));
        ListView all = feed(TestApp.main(me, R.id.main_rb_home).get(), 0);
        Dialog d = open(all, R.id.home_item_ll_love);
        LinearLayout gifts = (LinearLayout) d.findViewById(R.id.dialog_gift_ll);
        // Index 0 is the free gift and index 1 the 5-point one. Sending index 1 stores giftId 2
        // with point 5, so a list position is one less than the gift id.
        assertEquals("免费", text(gifts.getChildAt(0), R.id.dialog_gift_item_text));
        assertEquals("5积分", text(gifts.getChildAt(1), R.id.dialog_gift_item_text));
        gifts.getChildAt(1).findViewById(R.id.dialog_gift_item_img).performClick();
        click(d, R.id.dialog_gift_tv_send);

        assertEquals("送礼物成功", ShadowToast.getTextOfLatestToast());
        assertEquals("送礼物(1)", text(row(all, 0), R.id.home_item_love));
        Map<String, Object> sent = store.find("giftRecord", "workId", w.get("id"));
        // One string checks sender, receiver, gift id and cost together; with uids 12 and 7 it
        // reads 12>7|2|5.
        assertEquals(me.get("uid") + ">" + author.get("uid") + "|2|5",
                sent.get("fromUid") + ">" + sent.get("toUid") + "|" + sent.get("giftId") + "|" + sent.get("point"));
        // Pulls the list down from y 10 to 400. After it settles, the work must still be first,
        // still count one gift and carry ispraise 1.
        TestApp.drag(all, 10, 400);
        TestApp.settle();
        assertEquals(w.get("id").toString(), item(all, 0).id);
        assertEquals("送礼物(1)", text(row(all, 0), R.id.home_item_love));
        assertEquals(1, item(all, 0).ispraise);
    }

    @Test
    public void commentAndReplyShowOnTheWorkWhoseCommentsExpandAndCollapse() {
        Map<String, Object> author = TestApp.account(1, "小明");
        Map<String, Object> w = work(author, "小船");
        // The author's own comment is already there, so the new one makes the label count 2 and
        // gives the viewer a comment to reply to.
        store.insert("comment", Store.row("workid", w.get("id"), "userno", author.get("userno"), "content", "欢迎点评", "createtime", 1L));
        ListView all = feed(TestApp.main(TestApp.account(2, "李老师"), R.id.main_rb_home).get(), 0);
        Dialog d = open(all, R.id.home_item_ll_comment);
        type(d, R.id.dialog_et_input, "颜色很好");
        click(d, R.id.dialog_tv_send);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("评论(2)", text(row(all, 0), R.id.home_item_comment));

        LinearLayout comments = (LinearLayout) row(all, 0).findViewById(R.id.home_ll_comment);
        // Clicking the author's comment turns the same dialog d into a reply to them. The next
        // send is stored with p_userno set to the author's userno.
        comments.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(d, R.id.dialog_et_input, "谢谢老师");
        click(d, R.id.dialog_tv_send);
        View r = row(all, 0);
        comments = (LinearLayout) r.findViewById(R.id.home_ll_comment);
        assertEquals(3, comments.getChildCount());
        // The third child is the reply: tv_teacher holds the sender and tv_reply the person
        // answered. Tapping the answered name opens StudentActivity with identity "1".
        assertEquals("李老师", text(comments.getChildAt(2), R.id.home_item_tv_teacher));
        assertEquals("小明", text(comments.getChildAt(2), R.id.home_item_tv_reply));
        comments.getChildAt(2).findViewById(R.id.home_item_tv_reply).performClick();
        Intent replied = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StudentActivity.class.getName(), replied.getComponent().getClassName());
        assertEquals("1", replied.getStringExtra("identity"));
        assertEquals("谢谢老师", text(comments.getChildAt(2), R.id.home_item_tv_content));
        assertTrue(Store.same(author.get("userno"), store.find("comment", "content", "谢谢老师").get("p_userno")));

        // With all three comments shown, the toggle offers to collapse. Pressing it leaves one
        // child and changes the label; pressing again restores all three.
        assertEquals("收起", text(r, R.id.home_item_tv_more));
        r.findViewById(R.id.home_item_tv_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        r = row(all, 0);
        assertEquals(1, ((LinearLayout) r.findViewById(R.id.home_ll_comment)).getChildCount());
        assertEquals("查看更多评论", text(r, R.id.home_item_tv_more));
        r.findViewById(R.id.home_item_tv_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((LinearLayout) row(all, 0).findViewById(R.id.home_ll_comment)).getChildCount());
    }

    @Test
    public void voiceCommentIsRecordedUploadedAndShownToPlay() throws Exception {
        work(TestApp.account(1, "小明"), "风筝");
        ListView all = feed(TestApp.main(TestApp.account(1, "小红"), R.id.main_rb_home).get(), 0);
        Dialog d = open(all, R.id.home_item_ll_comment);
        d.findViewById(R.id.dialog_iv_left).performClick();
        View hold = d.findViewById(R.id.dialog_ll_input);
        assertEquals(View.VISIBLE, hold.getVisibility());
        // Four bytes recorded as 3 seconds of voice: the row must show 3" and the uploaded file
        // must hold exactly these bytes.
        byte[] voice = {1, 2, 3, 4};
        TestApp.record(hold, (RecordWidget) d.findViewById(R.id.dialog_iv_widget), 3, voice);

        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        View c = ((LinearLayout) row(all, 0).findViewById(R.id.home_ll_comment)).getChildAt(0);
        assertEquals(View.VISIBLE, c.findViewById(R.id.home_item_tv_vedio).getVisibility());
        assertEquals("3\"", text(c, R.id.home_item_tv_vedio));
        String url = item(all, 0).commentarr.get(0).voiceUrl;
        // The voice URL holds /res/ followed by the stored file name. Adding 5, the length of
        // "/res/", skips to that name, so ".../res/v.amr" gives "v.amr".
        assertArrayEquals(voice, store.file(url.substring(url.indexOf("/res/") + 5)));
    }

    @Test
    public void aTypedCommentAfterARefusedVoiceCommentIsSentAsText() throws Exception {
        Map<String, Object> author = TestApp.account(1, "小明");
        work(author, "月亮");
        // gone is the newer work and so row 0. It is removed from the store only after the feed
        // loaded, so the row still shows while the server no longer has it.
        Map<String, Object> gone = work(author, "风筝");
        ListView all = feed(TestApp.main(TestApp.account(1, "小红"), R.id.main_rb_home).get(), 0);
        store.list("work").remove(gone);
        Dialog d = open(all, R.id.home_item_ll_comment);
        d.findViewById(R.id.dialog_iv_left).performClick();
        // The voice comment on row 0 is refused because the work no longer exists; the test keeps
        // using d afterwards.
        TestApp.record(d.findViewById(R.id.dialog_ll_input), (RecordWidget) d.findViewById(R.id.dialog_iv_widget), 3, new byte[]{1, 2});
        assertEquals("作品不存在", ShadowToast.getTextOfLatestToast());

        row(all, 1).findViewById(R.id.home_item_ll_comment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the left icon a second time brings the dialog back to text input, so the typed
        // text is sent as a comment on row 1.
        d.findViewById(R.id.dialog_iv_left).performClick();
        type(d, R.id.dialog_et_input, "真圆");
        click(d, R.id.dialog_tv_send);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("真圆", text(((LinearLayout) row(all, 1).findViewById(R.id.home_ll_comment)).getChildAt(0), R.id.home_item_tv_content));
    }

    @Test
    public void ownCommentIsDeletedOnLongPress() {
        Map<String, Object> me = TestApp.account(1, "小红");
        Map<String, Object> w = work(TestApp.account(1, "小明"), "雪人");
        // The comment belongs to the viewer, which is what lets the long press offer to delete it.
        store.insert("comment", Store.row("workid", w.get("id"), "userno", me.get("userno"), "content", "好看", "createtime", 1L));
        ListView all = feed(TestApp.main(me, R.id.main_rb_home).get(), 0);
        assertEquals("评论(1)", text(row(all, 0), R.id.home_item_comment));
        ((LinearLayout) row(all, 0).findViewById(R.id.home_ll_comment)).getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog(), R.id.dialog_del_tv_sure);

        assertEquals("删除评论成功", ShadowToast.getTextOfLatestToast());
        // With no comments left, the label drops its count and the comment block is hidden.
        assertEquals("评论", text(row(all, 0), R.id.home_item_comment));
        assertEquals(View.GONE, row(all, 0).findViewById(R.id.home_ll_comment).getVisibility());
        assertEquals(0, store.findAll("comment", "workid", w.get("id")).size());
    }

    @Test
    public void ownWorkIsDeletedOnLongPress() {
        Map<String, Object> me = TestApp.account(1, "小红");
        work(TestApp.account(1, "小明"), "荷花");
        // The viewer's own work is the newer one and so sits in row 0; after deleting it, the
        // other work moves up.
        Map<String, Object> mine = work(me, "我的画");
        ListView all = feed(TestApp.main(me, R.id.main_rb_home).get(), 0);
        row(all, 0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog(), R.id.dialog_del_tv_sure);

        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("荷花", item(all, 0).title);
        assertEquals("评论", text(row(all, 0), R.id.home_item_comment));
        assertNull(store.find("work", "id", mine.get("id")));
    }

    @Test
    public void workIsReportedWithAReason() {
        Map<String, Object> me = TestApp.account(1, "小红");
        Map<String, Object> w = work(TestApp.account(1, "小明"), "乱画");
        ListView all = feed(TestApp.main(me, R.id.main_rb_home).get(), 0);
        Dialog d = open(all, R.id.home_item_iv_alarm);
        assertEquals("确认要举报吗？", text(d.getWindow().getDecorView(), R.id.dialog_tv_title));
        type(d, R.id.dialog_alarm_et_input, "不是本人作品");
        click(d, R.id.dialog_tv_sure);

        assertEquals("感谢你的举报反馈，我们将尽快处理", ShadowToast.getTextOfLatestToast());
        // Reports are keyed by lower-case workid and keep the reason as content, together with the
        // reporter's userno.
        List<Map<String, Object>> reports = store.findAll("report", "workid", w.get("id"));
        assertEquals("不是本人作品", reports.get(0).get("content"));
        assertEquals(me.get("userno"), reports.get(0).get("userno"));
    }

    @Test
    public void refusedGiftsCommentsReportsAndDeletesSendNothing() {
        Map<String, Object> w = work(TestApp.account(1, "小明"), "小鸟");
        ListView all = feed(TestApp.main(TestApp.account(1, "小红"), R.id.main_rb_home).get(), 0);
        Dialog gift = open(all, R.id.home_item_ll_love);
        // Sending with nothing picked is refused, and the final loop checks that nothing was
        // stored.
        click(gift, R.id.dialog_gift_tv_send);
        assertEquals("请先选择礼物！", ShadowToast.getTextOfLatestToast());
        // Reopening returns the same dialog, so gift still reaches its views. Index 2 costs more
        // points than this fresh account has.
        open(all, R.id.home_item_ll_love);
        ((LinearLayout) gift.findViewById(R.id.dialog_gift_ll)).getChildAt(2).findViewById(R.id.dialog_gift_item_img).performClick();
        click(gift, R.id.dialog_gift_tv_send);
        assertEquals("积分不足，不能参与", ShadowToast.getTextOfLatestToast());

        Dialog comment = open(all, R.id.home_item_ll_comment);
        // A text of only spaces counts as empty and is refused like a blank one.
        type(comment, R.id.dialog_et_input, "  ");
        click(comment, R.id.dialog_tv_send);
        assertEquals("说点什么吧！", ShadowToast.getTextOfLatestToast());
        click(open(all, R.id.home_item_iv_alarm), R.id.dialog_tv_sure);
        assertEquals("说明下举报原因吧！", ShadowToast.getTextOfLatestToast());
        Dialog last = ShadowDialog.getLatestDialog();
        // Long-pressing someone else's work must open no dialog, so the latest dialog is still the
        // report one.
        row(all, 0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(last, ShadowDialog.getLatestDialog());

        // Removing the work after the feed loaded makes even the free gift at index 0 fail as not
        // found.
        store.list("work").remove(w);
        open(all, R.id.home_item_ll_love);
        ((LinearLayout) gift.findViewById(R.id.dialog_gift_ll)).getChildAt(0).findViewById(R.id.dialog_gift_item_img).performClick();
        click(gift, R.id.dialog_gift_tv_send);
        assertEquals("作品不存在", ShadowToast.getTextOfLatestToast());
        for (String t : new String[]{"giftRecord", "comment", "report"})
            assertEquals(0, store.findAll(t, t.equals("giftRecord") ? "workId" : "workid", w.get("id")).size());
    }
}
