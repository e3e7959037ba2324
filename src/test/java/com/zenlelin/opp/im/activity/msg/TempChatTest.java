/*
 * Robolectric test of temporary chats: messages from accounts that are not friends gather under
 * one entry on the message tab, with a count. That entry opens RefreshMsgActivity, which lists
 * each stranger's thread with the newest first, and where a thread can be deleted or opened.
 */
package com.zenlelin.opp.im.activity.msg;

import static com.nortebex.TestApp.next;
import static com.zenlelin.opp.im.Chats.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.nortebex.TestApp;
import com.nortebex.ui.MainActivity;
import com.zenlelin.opp.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TempChatTest {

    @Test
    public void messagesFromStrangersGatherUnderTemporaryChatAndOpenOrDelete() throws Exception {
        Map<String, Object> me = TestApp.account(1, "小刚"), first = TestApp.account(1, "赵六"), second = TestApp.account(2, "钱七");
        // No befriend here, so both senders are strangers to me.
        say(first, me, "你是小刚吗");
        say(second, me, "我是钱老师");

        MainActivity main = TestApp.main(me, R.id.main_rb_message).get();
        ListView list = (ListView) main.findViewById(R.id.list);
        assertEquals(1, list.getCount());
        // The single entry shows 2, here the number of both strangers and messages.
        assertEquals("2", text(row(list, 0), R.id.refresh_count));
        shadowOf(list).performItemClick(0);
        RefreshMsgActivity temp = next(main, RefreshMsgActivity.class);
        TestApp.settle();
        ListView strangers = (ListView) temp.findViewById(R.id.list);
        assertEquals(2, strangers.getCount());
        // The later sender's thread comes first.
        assertEquals("钱七", text(row(strangers, 0), R.id.title));
        assertEquals("我是钱老师", text(row(strangers, 0), R.id.content));
        assertEquals("你是小刚吗", text(row(strangers, 1), R.id.content));

        // Deleting the older thread at position 1 leaves only the newer one, which then opens on
        // its message.
        assertTrue(longPress(strangers, 1));
        clickInDialog("删除该聊天");
        TestApp.settle();
        assertEquals(1, strangers.getCount());
        shadowOf(strangers).performItemClick(0);
        ChartActivity chat = next(temp, ChartActivity.class);
        assertEquals(second.get("hid"), chat.getIntent().getStringExtra("username"));
        assertEquals("我是钱老师", text(row((ListView) chat.findViewById(R.id.chart_list), 0), R.id.chart_item_text));
    }
}
