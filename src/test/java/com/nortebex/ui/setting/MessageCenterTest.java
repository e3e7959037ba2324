package com.nortebex.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nortebex.R;
import com.nortebex.TestApp;
import com.zenlelin.opp.im.Chats;
import com.nortebex.server.Store;
import com.nortebex.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

    private static List<String> titles(ListView list) {
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++)
            out.add(((TextView) rows.getView(i, null, list).findViewById(R.id.title)).getText().toString());
        return out;
    }

    private static int icon(MainActivity main) {
        return shadowOf(((ImageView) main.findViewById(R.id.message)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theSchoolsMessagesShowNewestFirstMoreByPageAndTheBadgeClears() {
        Map<String, Object> user = TestApp.account(1, "小华");
        for (int i = 1; i <= 10; i++)
            TestApp.server().store.insert("message", Store.row("userno", user.get("userno"), "title", "通知" + i,
                    "content", "第" + i + "条", "createTime", 1766000000000L + i * 60000L));
        MainActivity main = TestApp.mine(user);
        assertEquals(R.drawable.message_on, icon(main));
        main.findViewById(R.id.message).performClick();
        assertEquals(R.drawable.message_normal, icon(main));
        MessageCenterActivity center = Chats.next(main, MessageCenterActivity.class);
        TestApp.settle();
        ListView list = (ListView) center.findViewById(R.id.list);
        List<String> titles = titles(list);
        assertEquals(10, titles.size());
        assertEquals("通知10", titles.get(0));
        assertEquals("通知1", titles.get(9));
        ListAdapter all = list.getAdapter();
        ((ViewGroup) all.getView(all.getCount() - 1, null, list)).getChildAt(0).performClick();
        TestApp.settle();
        titles = titles(list);
        assertEquals(13, titles.size());
        assertEquals("期末安全提醒", titles.get(10));
        assertEquals("欢迎加入", titles.get(12));
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        again.findViewById(R.id.main_rb_mine).performClick();
        TestApp.settle();
        assertEquals(R.drawable.message_normal, icon(again));
    }
}
