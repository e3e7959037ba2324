package com.nortebex.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nortebex.R;
import com.nortebex.TestApp;
import com.nortebex.server.Store;
import com.nortebex.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private static final long DAY = 24 * 3600 * 1000L;

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Store store() {
        return TestApp.server().store;
    }

    @Test
    public void pointsShowTheTotalAndWhichOfTodaysTasksAreDone() {
        Map<String, Object> user = TestApp.account(1, "小明");
        long now = System.currentTimeMillis();
        Map<String, Object> other = TestApp.account(1, "小强");
        store().insert("work", Store.row("userno", user.get("userno"), "title", "今天的画", "createtime", now));
        store().insert("work", Store.row("userno", user.get("userno"), "title", "昨天的画", "createtime", now - DAY));
        store().insert("point", Store.row("uid", user.get("uid"), "userno", user.get("userno"), "type", "share", "createtime", now - DAY));
        Map<String, Object> gift = store().insert("gift", Store.row("name", "鲜花", "point", 1, "raw", "upload/flower.png"));
        store().insert("giftRecord", Store.row("giftId", gift.get("id"), "fromUser", user.get("uid"), "toUser", other.get("uid"),
                "createtime", now));
        MainActivity main = TestApp.mine(user);
        assertEquals("3", text(main.getWindow().getDecorView(), R.id.mine_tv_point));
        main.findViewById(R.id.mine_ll_point).performClick();
        MineIntegralActivity points = TestApp.next(main, MineIntegralActivity.class);
        TestApp.settle();
        assertEquals("小明", text(points.getWindow().getDecorView(), R.id.mine_tv_name));
        assertEquals("积分: 3", text(points.getWindow().getDecorView(), R.id.mine_tv_integral));
        assertFalse(points.findViewById(R.id.published_work_layout).isEnabled());
        assertTrue(points.findViewById(R.id.share_layout).isEnabled());
        assertEquals(View.GONE, points.findViewById(R.id.mine_ll_item2).getVisibility());
    }

    private static ListAdapter grid(ReceiveGiftActivity gifts, int page) {
        Fragment f = ((FragmentPagerAdapter) ((ViewPager) gifts.findViewById(R.id.gift_container)).getAdapter()).getItem(page);
        return ((GridView) f.getView().findViewById(R.id.gridView)).getAdapter();
    }

    @Test
    public void giftsSentToTheUserShowInTheirTabsAndTheDotClears() {
        Map<String, Object> user = TestApp.account(1, "小明"), friend = TestApp.account(1, "小强");
        Map<String, Object> work = store().insert("work", Store.row("userno", user.get("userno"), "title", "我的画",
                "pic", "upload/w1.png,upload/w2.png", "createtime", System.currentTimeMillis()));
        Map<String, Object> gift = store().insert("gift", Store.row("name", "鲜花", "point", 1, "raw", "upload/flower.png"));
        store().insert("giftRecord", Store.row("giftId", gift.get("id"), "workId", work.get("id"), "fromUser", friend.get("uid"),
                "toUser", user.get("uid"), "createtime", System.currentTimeMillis()));
        MainActivity main = TestApp.mine(user);
        assertEquals(View.VISIBLE, main.findViewById(R.id.point_set).getVisibility());
        main.findViewById(R.id.mine_tv_setting).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.point_set).getVisibility());
        ReceiveGiftActivity gifts = TestApp.next(main, ReceiveGiftActivity.class);
        TestApp.settle();
        ListAdapter integral = grid(gifts, 0);
        assertEquals(1, integral.getCount());
        assertEquals("小强", text(integral.getView(0, null, null), R.id.sender_name));
        gifts.findViewById(R.id.works_gift).performClick();
        ListAdapter onWorks = grid(gifts, 1);
        assertEquals(1, onWorks.getCount());
        assertEquals("小强", text(onWorks.getView(0, null, null), R.id.sender_name));
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        again.findViewById(R.id.main_rb_mine).performClick();
        TestApp.settle();
        assertEquals(View.GONE, again.findViewById(R.id.point_set).getVisibility());
    }
}
