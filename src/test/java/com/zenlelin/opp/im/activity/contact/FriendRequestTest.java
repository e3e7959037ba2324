/*
 * Robolectric tests of friend requests: finding a user by name and sending a request, seeing it
 * after logging in as that user, accepting a request so that both accounts list each other, and
 * the refusals when no one matches or the match is oneself. The other side of each request acts
 * through the Chats helpers, while the account under test drives the screens. TestApp.settle runs
 * after each click whose result is then read from a toast or a list.
 */
package com.zenlelin.opp.im.activity.contact;

import static com.nortebex.TestApp.next;
import static com.zenlelin.opp.im.Chats.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMContactManager;
import com.nortebex.TestApp;
import com.nortebex.server.ChatApi;
import com.nortebex.ui.MainActivity;
import com.zenlelin.opp.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

    @Test
    public void aUserFoundByNameGetsTheRequestWhenItLogsIn() throws Exception {
        Map<String, Object> me = TestApp.account(1, "小军"), her = TestApp.account(2, "孙丽老师");
        TestApp.login(me);
        ContactsMainActivity contacts = Robolectric.buildActivity(ContactsMainActivity.class).setup().get();
        contacts.findViewById(R.id.add_contacts).performClick();
        ContactsInquiryActivity find = next(contacts, ContactsInquiryActivity.class);
        ((EditText) find.findViewById(R.id.user_name)).setText("孙丽");
        // Only the first part of the account's name is typed, and the search still finds that
        // account.
        find.findViewById(R.id.search).performClick();
        TestApp.settle();
        ListView found = (ListView) find.findViewById(R.id.search_friends_list);
        assertEquals(1, found.getCount());
        assertEquals("孙丽老师", text(row(found, 0), R.id.applicant_name));
        // On a search result row, agree_apply sends the friend request.
        row(found, 0).findViewById(R.id.agree_apply).performClick();
        TestApp.settle();
        // The toast reads "request sent, waiting for the other side to verify".
        assertEquals("发送请求成功,等待对方验证", ShadowToast.getTextOfLatestToast());

        // Logging out lets the other account log in on the same app; its message tab then shows
        // the point_contacts dot, and its new-friends row shows a badge of 1.
        logout();
        MainActivity main = TestApp.main(her, R.id.main_rb_message).get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.point_contacts).getVisibility());
        main.findViewById(R.id.address_book).performClick();
        ListView list = (ListView) next(main, ContactsMainActivity.class).findViewById(R.id.list);
        assertEquals("1", text(row(list, 0), R.id.msg_count));
    }

    @Test
    public void acceptingARequestMakesBothAccountsListEachOther() throws Exception {
        Map<String, Object> me = TestApp.account(1, "小燕"), him = TestApp.account(1, "吴刚");
        chatLogin(him);
        // him sends the request before me logs in to the app, so the request must be waiting when
        // me opens the contacts screen.
        EMContactManager.getInstance().addContact((String) me.get("hid"), String.valueOf(him.get("userno")));

        TestApp.login(me);
        ActivityController<ContactsMainActivity> contacts = Robolectric.buildActivity(ContactsMainActivity.class).setup();
        ListView list = (ListView) contacts.get().findViewById(R.id.list);
        // Only the new-friends row: a request alone does not make them friends.
        assertEquals(1, list.getCount());
        shadowOf(list).performItemClick(0);
        // The contacts screen is paused here; resuming it later reloads the list, as coming back
        // from the accept screen would.
        contacts.pause();
        ContactsAcceptActivity accept = next(contacts.get(), ContactsAcceptActivity.class);
        TestApp.settle();
        ListView requests = (ListView) accept.findViewById(R.id.list);
        assertEquals("吴刚", text(row(requests, 0), R.id.applicant_name));
        // The button reads 同意 (agree) before the click and 已同意 (agreed) after it.
        assertEquals("同意", text(row(requests, 0), R.id.agree_apply));
        row(requests, 0).findViewById(R.id.agree_apply).performClick();
        TestApp.settle();
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已同意", text(row(requests, 0), R.id.agree_apply));
        // The server store must hold the friendship in both directions.
        assertNotNull(ChatApi.friend(TestApp.server().store, me, him));
        assertNotNull(ChatApi.friend(TestApp.server().store, him, me));

        contacts.resume();
        assertEquals(2, list.getCount());
        assertEquals("吴刚", text(row(list, 1), R.id.applicant_name));

        logout();
        TestApp.login(him);
        // After logging in, him sees me at row 1, right after the new-friends row.
        ListView his = (ListView) Robolectric.buildActivity(ContactsMainActivity.class).setup().get().findViewById(R.id.list);
        assertEquals(2, his.getCount());
        assertEquals("小燕", text(row(his, 1), R.id.applicant_name));
    }

    @Test
    public void searchingNobodyOrAskingOneselfIsRefused() throws Exception {
        // The name contains a part used by no other account, so the search for that part can only
        // find this account.
        Map<String, Object> me = TestApp.account(1, "独一无二的小强");
        TestApp.login(me);
        ContactsInquiryActivity find = Robolectric.buildActivity(ContactsInquiryActivity.class).setup().get();
        EditText name = (EditText) find.findViewById(R.id.user_name);
        name.setText("没有这个人");
        find.findViewById(R.id.search).performClick();
        TestApp.settle();
        // The toast reads "no such user", and the result list stays empty.
        assertEquals("无此用户", ShadowToast.getTextOfLatestToast());
        ListView found = (ListView) find.findViewById(R.id.search_friends_list);
        assertEquals(0, found.getCount());

        name.setText("独一无二");
        // This time there is no click: once the main looper has idled for one second, the search
        // runs on the changed text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestApp.settle();
        assertEquals(1, found.getCount());
        row(found, 0).findViewById(R.id.agree_apply).performClick();
        TestApp.settle();
        // Sending a request to oneself is refused with the toast "failed to send friend request".
        assertEquals("请求添加好友失败", ShadowToast.getTextOfLatestToast());
    }
}
