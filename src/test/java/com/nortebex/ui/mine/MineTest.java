/*
 * Covers the Mine tab and the pages it leads to: points and today's tasks, received gifts in two
 * paged grids, the summary counters, the user's own and activity works, and classmate and teacher
 * homepages. Data is put straight into the shared store or, for gifts, posted to the test server's
 * gift endpoint as the app would post it. Each test then opens MainActivity on the mine tab and
 * checks screens after TestApp.settle. Homepages are built directly from an Intent that carries
 * userno and identity as strings, after TestApp.login has set who is viewing.
 */
package com.nortebex.ui.mine;

import static com.nortebex.TestApp.text;
import static com.nortebex.TestApp.work;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;

import com.nortebex.R;
import com.nortebex.TestApp;
import com.nortebex.model.TeacherModel;
import com.nortebex.server.ChatApi;
import com.nortebex.server.Store;
import com.nortebex.ui.MainActivity;
import com.zenlelin.opp.im.Chats;
import com.zenlelin.opp.im.activity.msg.ChartActivity;
import com.zenlelin.opp.im.utils.HttpServiceUtil;
import com.zenlelin.opp.im.utils.ThreadUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * One day in milliseconds, used to date rows one or two days back.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private static Store store() {
        return TestApp.server().store;
    }

    /** The sender's app sends the free gift to the work, as the works feed does. */
    private static void sendFlower(Map<String, Object> from, Map<String, Object> work) {
        // giftId 1 is the free gift, so the sender needs no points and can send it any number of
        // times; the paging test sends it twelve times.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userno", from.get("userno"));
        params.put("giftId", 1);
        params.put("workId", work.get("id"));
        // post returns the reply body, and the test fails unless that body contains the code. A
        // refused gift therefore stops the test here rather than at a later count.
        assertTrue(HttpServiceUtil.post(TestApp.server().url() + "/api/gift/sendGift", params).contains("2000000"));
    }

    @Test
    public void pointsShowTheTotalAndWhichOfTodaysTasksAreDone() {
        TestApp.sameDay();
        Map<String, Object> user = TestApp.account(1, "小明"), other = TestApp.account(1, "小强");
        long now = System.currentTimeMillis();
        work(user, "今天的画", "createtime", now);
        work(user, "前天的画", "createtime", now - 2 * DAY);
        store().insert("point", Store.row("uid", user.get("uid"), "userno", user.get("userno"), "type", "share", "createtime", now - 2 * DAY));
        // A 1-point gift sent today; together with the two works and the older share, the total
        // shown is 3.
        store().insert("giftRecord", Store.row("fromUid", user.get("uid"), "toUid", other.get("uid"), "giftId", 2, "point", 1,
                "createTime", now));
        MainActivity main = TestApp.main(user, R.id.main_rb_mine).get();
        assertEquals("3", text(main, R.id.mine_tv_point));
        main.findViewById(R.id.mine_ll_point).performClick();
        MineIntegralActivity points = TestApp.next(main, MineIntegralActivity.class);
        TestApp.settle();
        assertEquals("小明", text(points, R.id.mine_tv_name));
        assertEquals("积分: 3", text(points, R.id.mine_tv_integral));
        // A task done today is shown disabled: a work was published today, but the only share is
        // two days old.
        assertFalse(points.findViewById(R.id.published_work_layout).isEnabled());
        assertTrue(points.findViewById(R.id.share_layout).isEnabled());
        assertEquals(View.GONE, points.findViewById(R.id.mine_ll_item2).getVisibility());
    }

    private static GridView gridView(ReceiveGiftActivity gifts, int page) {
        // The test reads the fragment's view, so getItem must return the page already attached; a
        // new, unattached fragment would have a null view.
        Fragment f = ((FragmentPagerAdapter) ((ViewPager) gifts.findViewById(R.id.gift_container)).getAdapter()).getItem(page);
        return (GridView) f.getView().findViewById(R.id.gridView);
    }

    private static ListAdapter grid(ReceiveGiftActivity gifts, int page) {
        return gridView(gifts, page).getAdapter();
    }

    @Test
    public void giftsSentToTheUserShowInTheirTabsAndTheDotClears() {
        Map<String, Object> user = TestApp.account(1, "小明"), friend = TestApp.account(1, "小强");
        sendFlower(friend, work(user, "我的画"));
        MainActivity main = TestApp.main(user, R.id.main_rb_mine).get();
        // point_set is the new-gift dot. It shows after the gift is sent and hides as soon as the
        // gift entry is clicked, before the gift screen has settled.
        assertEquals(View.VISIBLE, main.findViewById(R.id.point_set).getVisibility());
        main.findViewById(R.id.mine_tv_setting).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.point_set).getVisibility());
        ReceiveGiftActivity gifts = TestApp.next(main, ReceiveGiftActivity.class);
        TestApp.settle();
        ListAdapter integral = grid(gifts, 0);
        assertEquals(1, integral.getCount());
        // getView with no convert view and no parent builds a fresh row, from which the sender's
        // name is read.
        assertEquals("小强", text(integral.getView(0, null, null), R.id.sender_name));
        gifts.findViewById(R.id.works_gift).performClick();
        assertEquals(1, ((ViewPager) gifts.findViewById(R.id.gift_container)).getCurrentItem());
        ListAdapter onWorks = grid(gifts, 1);
        assertEquals(1, onWorks.getCount());
        assertEquals("小强", text(onWorks.getView(0, null, null), R.id.sender_name));
        // A second main screen with a null account still hides the dot, so the cleared state
        // outlives the first screen.
        MainActivity again = TestApp.main(null, R.id.main_rb_mine).get();
        assertEquals(View.GONE, again.findViewById(R.id.point_set).getVisibility());
    }

    @Test
    public void bothGiftGridsLoadTheirNextPageWhenScrolledToTheBottom() {
        Map<String, Object> user = TestApp.account(1, "小明"), friend = TestApp.account(1, "小强");
        Map<String, Object> mine = work(user, "我的画");
        // Twelve gifts against a page of ten: each tab shows 10 first and 12 after one drag.
        for (int i = 0; i < 12; i++)
            sendFlower(friend, mine);
        MainActivity main = TestApp.main(user, R.id.main_rb_mine).get();
        main.findViewById(R.id.mine_tv_setting).performClick();
        ReceiveGiftActivity gifts = TestApp.next(main, ReceiveGiftActivity.class);
        TestApp.settle();
        for (int tab = 0; tab < 2; tab++) {
            assertEquals(10, grid(gifts, tab).getCount());
            // Dragging from y 300 up to 20 scrolls the grid to its end, which must load the
            // remaining 2.
            TestApp.drag(gridView(gifts, tab), 300, 20);
            TestApp.settle();
            assertEquals(12, grid(gifts, tab).getCount());
        }
    }

    /** The work titles the list of works on the screen shows. */
    private static List<String> titles(Activity screen) {
        // Reads home_item_tv_content from each row of common_lv; on these screens that text is the
        // work title.
        return TestApp.texts((ListView) screen.findViewById(R.id.common_lv), R.id.home_item_tv_content);
    }

    @Test
    public void summaryShowsTheProfileCountersAndBadgesAndOpensMyData() {
        Map<String, Object> user = TestApp.account(1, "小红"), teacher = TestApp.account(2, "王老师"), friend = TestApp.account(1, "小强");
        user.put("signature", "爱画画的小红");
        user.put("sex", "女");
        long now = System.currentTimeMillis();
        // Two works with one free gift each make the praise count 2. With the activity work the
        // user has 3 works, one of them in an activity.
        sendFlower(friend, work(user, "画一", "createtime", now));
        sendFlower(friend, work(user, "画二", "createtime", now - 2 * DAY));
        work(user, "活动画", "createtime", now - 2 * DAY, "activity_id", "1");
        // One focus row and one friendship make the follow and friend counters 1 each.
        store().insert("focus", Store.row("userno", user.get("userno"), "destUid", teacher.get("uid"), "createtime", now));
        ChatApi.befriend(store(), user, friend);
        MainActivity main = TestApp.main(user, R.id.main_rb_mine).get();
        View me = main.getWindow().getDecorView();
        assertEquals("小红", text(me, R.id.mine_tv_name));
        assertEquals("爱画画的小红", text(me, R.id.mine_tv_sign));
        // The sex set above selects the mine_female drawable.
        assertEquals(R.drawable.mine_female, TestApp.drawable(me, R.id.mine_iv_sex));
        assertEquals("2", text(me, R.id.mine_tv_praise));
        assertEquals("3", text(me, R.id.mine_tv_public));
        assertEquals("1", text(me, R.id.mine_tv_activity));
        assertEquals("1", text(me, R.id.mine_tv_att));
        assertEquals("1", text(me, R.id.mine_tv_friend));
        assertEquals("2", text(me, R.id.mine_tv_point));
        assertEquals(R.drawable.message_on, TestApp.drawable(me, R.id.message));
        assertEquals(View.VISIBLE, me.findViewById(R.id.point_set).getVisibility());
        main.findViewById(R.id.mine_iv_face).performClick();
        // The face opens MyDataActivity with the profile passed as a serializable TeacherModel
        // under "model".
        Intent data = shadowOf(main).getNextStartedActivity();
        assertEquals(MyDataActivity.class.getName(), data.getComponent().getClassName());
        assertEquals("小红", ((TeacherModel) data.getSerializableExtra("model")).username);
    }

    @Test
    public void aTeachersSummaryPlaysTheVoiceSignatureListsOneKindOfWorksAndOpensTeacherData() {
        Map<String, Object> teacher = TestApp.account(2, "李老师");
        // A signature_url makes the voice signature show, while the text signature goes invisible
        // rather than gone.
        teacher.put("signature_url", "upload/voice.amr");
        teacher.put("voiceLength", "5");
        MainActivity main = TestApp.main(teacher, R.id.main_rb_mine).get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tp_tv_voice).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.mine_tv_sign).getVisibility());
        assertEquals("作品", text(main, R.id.mine_public));
        assertEquals(View.GONE, main.findViewById(R.id.mine_ll_item2).getVisibility());
        main.findViewById(R.id.mine_iv_face).performClick();
        assertEquals(MyTeacherDataActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myWorksAndMyActivityWorksListTheUsersOwn() {
        Map<String, Object> user = TestApp.account(1, "小明"), other = TestApp.account(1, "小强");
        long now = System.currentTimeMillis();
        // The works are one day apart, so the list puts the newer work first. The other account's
        // work is left out, and only the work with activity_id shows under activities.
        work(user, "春天", "createtime", now - DAY);
        work(user, "秋叶", "createtime", now, "activity_id", "1");
        work(other, "别人的画", "createtime", now);
        MainActivity main = TestApp.main(user, R.id.main_rb_mine).get();
        assertEquals("2", text(main, R.id.mine_tv_public));
        assertEquals("1", text(main, R.id.mine_tv_activity));
        main.findViewById(R.id.mine_ll_item1).performClick();
        MyPublicActivity mine = TestApp.next(main, MyPublicActivity.class);
        TestApp.settle();
        assertEquals(Arrays.asList("秋叶", "春天"), titles(mine));
        main.findViewById(R.id.mine_ll_item2).performClick();
        // MyActActivity is built from the Intent that main started, so it gets the same extras the
        // click gave it.
        ActivityController<MyActActivity> acts = Robolectric.buildActivity(MyActActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        TestApp.settle();
        assertEquals(Arrays.asList("秋叶"), titles(acts.get()));
        // Recreating must not add a second fragment: mine_container still has one child and the
        // list still shows the single activity work.
        acts.recreate();
        TestApp.settle();
        assertEquals(1, ((ViewGroup) acts.get().findViewById(R.id.mine_container)).getChildCount());
        assertEquals(Arrays.asList("秋叶"), titles(acts.get()));
    }

    private static <T extends Activity> T homepage(Class<T> cls, Map<String, Object> of) {
        // Both extras are made strings by concatenating with "", so a missing identity_id would
        // arrive as the text null.
        T page = Robolectric.buildActivity(cls, new Intent().putExtra("userno", "" + of.get("userno"))
                .putExtra("identity", "" + of.get("identity_id"))).setup().get();
        TestApp.settle();
        return page;
    }

    @Test
    public void aClassmatesHomepageShowsTheProfileAndWorksByPageAsksForFriendshipAndOpensChat() throws Exception {
        Map<String, Object> user = TestApp.account(1, "小明"), mate = TestApp.account(1, "小强");
        mate.put("age", 10);
        mate.put("sex", "男");
        mate.put("signature", "我爱唱歌");
        for (int i = 0; i < 12; i++)
            work(mate, "画" + i, "createtime", System.currentTimeMillis() - i * 60000L, "pic", i == 10 ? "" : "upload/w.png");
        TestApp.login(user);
        StudentActivity page = homepage(StudentActivity.class, mate);
        View root = page.getWindow().getDecorView();
        assertEquals("小强", text(root, R.id.tp_tv_name));
        assertEquals("10岁", text(root, R.id.tp_tv_age));
        assertEquals("我爱唱歌", text(root, R.id.tp_tv_sign));
        ListView works = (ListView) page.findViewById(R.id.common_lv);
        // The ListView wraps its adapter for a header, so rows are counted on the wrapped adapter:
        // 10 on the first page.
        ListAdapter rows = ((HeaderViewListAdapter) works.getAdapter()).getWrappedAdapter();
        assertEquals(10, rows.getCount());
        // Row 1 is built by reusing row 0's view as the convert view, so a recycled row is
        // checked; tapping its image must start no activity.
        rows.getView(1, rows.getView(0, null, works), works).findViewById(R.id.tp_iv_img).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
        // An idle scroll state before the end loads nothing. Only after setSelection moves to the
        // end does the same call load the last 2 works, 12 in all.
        page.onScrollStateChanged(works, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestApp.settle();
        assertEquals(10, rows.getCount());
        works.setSelection(rows.getCount());
        shadowOf(Looper.getMainLooper()).idle();
        page.onScrollStateChanged(works, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestApp.settle();
        assertEquals(12, rows.getCount());
        page.findViewById(R.id.tp_ll_right).performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChartActivity.class.getName(), chat.getComponent().getClassName());
        // Chat is opened with the mate's hid as username, not with their userno.
        assertEquals(mate.get("hid"), chat.getStringExtra("username"));
        page.findViewById(R.id.tp_ll_left).performClick();
        TestApp.settle();
        assertEquals("发送请求成功,等待对方验证", ShadowToast.getTextOfLatestToast());
        final Map<String, String> invited = new HashMap<String, String>();
        // The invitation is checked only after logging in as the mate and then adding the
        // listener, so the request sent above must still be waiting for that account. Its reason
        // is the sender's userno.
        Chats.chatLogin(mate);
        EMContactManager.getInstance().setContactListener(new EMContactListener() {
            public void onContactInvited(String username, String reason) {
                invited.put(username, reason);
            }
        });
        assertEquals("" + user.get("userno"), invited.get(user.get("hid")));
    }

    @Test
    public void aTeachersHomepageFollowsAndUnfollowsOpensChatAndTheirWorks() {
        Map<String, Object> user = TestApp.account(1, "小明"), teacher = TestApp.account(2, "王老师");
        // subject 1 is shown in tp_tv_remark as the text asserted below.
        teacher.put("subject", 1);
        work(teacher, "示范画");
        TestApp.login(user);
        TeacherPersonActivity page = homepage(TeacherPersonActivity.class, teacher);
        View root = page.getWindow().getDecorView();
        assertEquals("王老师", text(root, R.id.tp_tv_name));
        assertEquals("美术", text(root, R.id.tp_tv_remark));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tp_ll_b).getVisibility());
        // The left button toggles following: the first click adds one focus row and relabels the
        // button, the second removes the row.
        page.findViewById(R.id.tp_ll_left).performClick();
        TestApp.settle();
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("取消关注", text(root, R.id.tp_tv_att));
        assertEquals(1, store().findAll("focus", "userno", user.get("userno")).size());
        page.findViewById(R.id.tp_ll_left).performClick();
        TestApp.settle();
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("关注", text(root, R.id.tp_tv_att));
        assertEquals(0, store().findAll("focus", "userno", user.get("userno")).size());
        page.findViewById(R.id.tp_ll_right).performClick();
        assertEquals(teacher.get("hid"), shadowOf(page).getNextStartedActivity().getStringExtra("username"));
        page.findViewById(R.id.tp_tv_work).performClick();
        MyPublicActivity works = TestApp.next(page, MyPublicActivity.class);
        TestApp.settle();
        assertEquals(Arrays.asList("示范画"), titles(works));
    }

    @Test
    public void aTeachersHomepageTappedBeforeTheirDetailCameOpensTheirWorks() {
        Map<String, Object> user = TestApp.account(1, "小明"), teacher = TestApp.account(2, "王老师");
        work(teacher, "示范画");
        TestApp.login(user);
        // Unlike homepage, no identity extra is given here.
        ActivityController<TeacherPersonActivity> c = Robolectric.buildActivity(TeacherPersonActivity.class,
                new Intent().putExtra("userno", "" + teacher.get("userno")));
        // slowReply holds back the detail reply and hands back a runnable. All three buttons are
        // pressed while the page has no detail yet, and only the works button has to open a
        // screen.
        Runnable detail = TestApp.slowReply(c::setup);
        TeacherPersonActivity page = c.get();
        page.findViewById(R.id.tp_ll_left).performClick();
        page.findViewById(R.id.tp_ll_right).performClick();
        page.findViewById(R.id.tp_tv_work).performClick();
        MyPublicActivity works = TestApp.next(page, MyPublicActivity.class);
        TestApp.settle();
        assertEquals(Arrays.asList("示范画"), titles(works));
        // Running the held reply on ThreadUtil's executor lets the detail arrive late, and the
        // name is asserted only after that.
        ThreadUtil.executorService.execute(detail);
        TestApp.settle();
        assertEquals("王老师", text(page, R.id.tp_tv_name));
    }

    @Test
    public void ownHomepagesHideTheFriendFollowAndChatButtons() {
        MainActivity main = TestApp.main(TestApp.account(1, "小丽"), R.id.main_rb_mine).get();
        main.findViewById(R.id.mine_tv_main).performClick();
        StudentActivity mine = TestApp.next(main, StudentActivity.class);
        TestApp.settle();
        assertEquals("小丽", text(mine, R.id.tp_tv_name));
        // On one's own page, bottom_layout is hidden for a student and tp_ll_b for a teacher.
        assertEquals(View.GONE, mine.findViewById(R.id.bottom_layout).getVisibility());
        Chats.logout();
        main = TestApp.main(TestApp.account(2, "赵老师"), R.id.main_rb_mine).get();
        main.findViewById(R.id.mine_tv_main).performClick();
        TeacherPersonActivity own = TestApp.next(main, TeacherPersonActivity.class);
        TestApp.settle();
        assertEquals("赵老师", text(own, R.id.tp_tv_name));
        assertEquals(View.GONE, own.findViewById(R.id.tp_ll_b).getVisibility());
    }
}
