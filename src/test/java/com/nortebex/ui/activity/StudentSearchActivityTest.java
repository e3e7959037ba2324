package com.nortebex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.nortebex.R;
import com.nortebex.TestApp;
import com.zenlelin.opp.im.activity.msg.ChartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StudentSearchActivityTest {

    @Test
    public void classmatesPageByPageAddOneAsFriendAndChat() {
        TestApp.account(1, "林涛");
        Map<String, Object> second = TestApp.account(1, "李雷");
        Map<String, Object> first = TestApp.account(1, "韩梅梅");
        first.put("sex", "女");
        first.put("age", 10);
        first.put("signature", "我爱画画");
        TestApp.login(TestApp.account(1, "小明"));
        Intent in = new Intent(RuntimeEnvironment.getApplication(), StudentSearchActivity.class).putExtra("act", "1");
        Activity screen = Robolectric.buildActivity(StudentSearchActivity.class, in).setup().get();
        TestApp.settle();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.student_home_container);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("韩梅梅|10岁|我爱画画", page(pager, 0));
        pager.setCurrentItem(1);
        TestApp.settle();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("李雷", page(pager, 1).split("\\|")[0]);

        screen.findViewById(R.id.add_friend).performClick();
        TestApp.settle();
        assertEquals("发送请求成功,等待对方验证", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.temp_chart).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChartActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(second.get("hid"), chat.getStringExtra("username"));
        assertEquals("李雷", chat.getStringExtra("nickname"));
        assertEquals(((Number) second.get("uid")).longValue(), chat.getLongExtra("uid", 0));
    }

    static String page(ViewPager pager, int i) {
        android.view.View v = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
        return ((TextView) v.findViewById(R.id.name)).getText() + "|" + ((TextView) v.findViewById(R.id.age)).getText() + "|"
                + ((TextView) v.findViewById(R.id.friend_signature)).getText();
    }
}
