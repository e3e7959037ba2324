/*
 * Checks the message center reached from the mine tab. Rows inserted into the fake server's
 * message table are listed newest first, and a tap on the last row loads more. The badge, cleared
 * by opening the center, stays cleared when main opens again.
 */
package com.nortebex.ui.setting;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nortebex.R;
import com.nortebex.TestApp;
import com.nortebex.server.Store;
import com.nortebex.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

    @Test
    public void theSchoolsMessagesShowNewestFirstMoreByPageAndTheBadgeClears() {
        Map<String, Object> user = TestApp.account(1, "小华");
        // Ten rows one minute apart, so 通知10 has the latest createTime and must come first.
        for (int i = 1; i <= 10; i++)
            TestApp.server().store.insert("message", Store.row("userno", user.get("userno"), "title", "通知" + i,
                    "content", "第" + i + "条", "createTime", 1766000000000L + i * 60000L));
        MainActivity main = TestApp.main(user, R.id.main_rb_mine).get();
        assertEquals(R.drawable.message_on, TestApp.drawable(main.getWindow().getDecorView(), R.id.message));
        main.findViewById(R.id.message).performClick();
        assertEquals(R.drawable.message_normal, TestApp.drawable(main.getWindow().getDecorView(), R.id.message));
        MessageCenterActivity center = TestApp.next(main, MessageCenterActivity.class);
        TestApp.settle();
        ListView list = (ListView) center.findViewById(R.id.list);
        List<String> titles = TestApp.texts(list, R.id.title);
        assertEquals(10, titles.size());
        assertEquals("通知10", titles.get(0));
        assertEquals("通知1", titles.get(9));
        ListAdapter all = list.getAdapter();
        ((ViewGroup) all.getView(all.getCount() - 1, null, list)).getChildAt(0).performClick();
        TestApp.settle();
        titles = TestApp.texts(list, R.id.title);
        assertEquals(13, titles.size());
        assertEquals("期末安全提醒", titles.get(10));
        assertEquals("欢迎加入", titles.get(12));
        // Passing null reopens main without a new account, showing the badge state kept from the
        // earlier click.
        MainActivity again = TestApp.main(null, R.id.main_rb_mine).get();
        assertEquals(R.drawable.message_normal, TestApp.drawable(again.getWindow().getDecorView(), R.id.message));
    }
}
