/*
 * Robolectric test of the message tab's conversation list: threads appear newest first, with
 * previews and unread counts, and one can be deleted and one opened. The friends' messages come
 * from Chats.say, which spaces messages at least a millisecond apart so that their times set the
 * order.
 */
package com.zenlelin.opp.im.activity.msg;

import static com.zenlelin.opp.im.Chats.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.nortebex.TestApp;
import com.nortebex.ui.MainActivity;
import com.zenlelin.opp.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

    @Test
    public void chatTabListsConversationsNewestFirstWithUnreadCountsAndDeletesOne() throws Exception {
        Map<String, Object> me = TestApp.account(1, "小红"), early = TestApp.account(1, "李雷"), late = TestApp.account(2, "韩梅梅");
        befriend(early, me);
        befriend(late, me);
        say(early, me, "早上好");
        say(late, me, "明天交作业");
        // late's second message is the newest, so late's thread comes before early's.
        say(late, me, "别忘了");

        MainActivity main = TestApp.main(me, R.id.main_rb_message).get();
        // The tab badge adds up the unread messages of all threads: 1 + 2 = 3.
        assertEquals("3", TestApp.text(main, com.nortebex.R.id.main_tv_unread));
        ListView list = (ListView) main.findViewById(R.id.list);
        // Two threads plus row 0, the temporary-chat entry, whose count stays hidden because no
        // stranger has written.
        assertEquals(3, list.getCount());
        assertEquals("韩梅梅", text(row(list, 1), R.id.title));
        assertEquals("别忘了", text(row(list, 1), R.id.content));
        assertEquals("2", text(row(list, 1), R.id.count));
        assertEquals("李雷", text(row(list, 2), R.id.title));
        assertEquals("早上好", text(row(list, 2), R.id.content));
        assertNull(text(row(list, 0), R.id.refresh_count));

        // true means the long press was used up, so no click opens the chat.
        assertTrue(longPress(list, 2));
        clickInDialog("删除该聊天");
        assertEquals(2, list.getCount());
        // Deleting empties the conversation in the chat service and takes its 1 unread message off
        // the badge: 3 − 1 = 2.
        assertEquals(0, EMChatManager.getInstance().getConversation((String) early.get("hid")).getMsgCount());
        assertEquals("2", TestApp.text(main, com.nortebex.R.id.main_tv_unread));

        shadowOf(list).performItemClick(1);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChartActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(late.get("hid"), chat.getStringExtra("username"));
        assertEquals("韩梅梅", chat.getStringExtra("nickname"));
        // The uid is compared as a long, whatever Number type the account map holds.
        assertEquals(((Number) late.get("uid")).longValue(), chat.getLongExtra("uid", 0));
    }
}
