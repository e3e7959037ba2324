/*
 * Drives the pupil-search screen under Robolectric against the server TestApp holds. It checks
 * that the screen pages through the other pupils, sends a friend request and opens a chat, shows
 * nothing when there is no other pupil, and keeps its first page across recreation. Accounts are
 * stored before the screen is built. Every test opens the screen through classmates and reads a
 * page through page.
 */
package com.nortebex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nortebex.R;
import com.nortebex.TestApp;
import com.zenlelin.opp.im.activity.msg.ChartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StudentSearchActivityTest {

    @Test
    public void classmatesPageByPageAddOneAsFriendAndChat() {
        // Accounts are made in order and the pager lists other pupils newest first. So the third
        // account made here leads page 0, the second is page 1, and the logged-in account is left
        // out.
        TestApp.account(1, "林涛");
        Map<String, Object> second = TestApp.account(1, "李雷");
        Map<String, Object> first = TestApp.account(1, "韩梅梅");
        first.put("sex", "女");
        first.put("age", 10);
        first.put("signature", "我爱画画");
        TestApp.login(TestApp.account(1, "小明"));
        Activity screen = classmates();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.student_home_container);
        // Before any swipe the pager holds the shown pupil plus one ahead; moving to page 1 grows
        // it to three.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("韩梅梅|10岁|我爱画画", page(pager, 0));
        pager.setCurrentItem(1);
        TestApp.settle();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("李雷", page(pager, 1).split("\\|")[0]);

        // Both buttons act on the pupil of the current page, so the request and the chat go to the
        // account on page 1.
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

    @Test
    public void noClassmateLeavesTheScreenEmptyAndOneShowsThatPupil() {
        Map<String, Object> me = TestApp.account(1, "小明");
        // The store's user list is shared by every test, so the other identity-1 accounts are
        // taken out to leave the logged-in one alone. The identity comparison keeps that map
        // itself, and finally puts the others back even when an assertion fails.
        List<Map<String, Object>> users = TestApp.server().store.list("user"), others = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> u : users)
            if (u != me && ((Number) u.get("identity_id")).intValue() == 1)
                others.add(u);
        users.removeAll(others);
        try {
            TestApp.login(me);
            Activity screen = classmates();
            assertNull(((ViewPager) screen.findViewById(R.id.student_home_container)).getAdapter());
            assertEquals(View.GONE, screen.findViewById(R.id.add_friend_layout).getVisibility());
            // Made after the removal, this account is not in others, so it stays in the store
            // after the restore.
            TestApp.account(1, "韩梅梅");
            screen = classmates();
            ViewPager pager = (ViewPager) screen.findViewById(R.id.student_home_container);
            assertEquals(1, pager.getAdapter().getCount());
            assertEquals("韩梅梅", page(pager, 0).split("\\|")[0]);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.add_friend_layout).getVisibility());
        } finally {
            users.addAll(others);
        }
    }

    @Test
    public void aScreenTheSystemRecreatesStillShowsTheClassmate() {
        TestApp.account(1, "王小丫");
        TestApp.login(TestApp.account(1, "小明"));
        Intent in = new Intent(RuntimeEnvironment.getApplication(), StudentSearchActivity.class).putExtra("act", "1");
        ActivityController<StudentSearchActivity> screen = Robolectric.buildActivity(StudentSearchActivity.class, in).setup();
        TestApp.settle();
        screen.recreate();
        TestApp.settle();
        // FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id and
        // position, so this finds the page-0 fragment the recreated screen restored.
        Fragment shown = screen.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.student_home_container + ":0");
        assertEquals("王小丫", TestApp.text(shown.getView(), R.id.name));
    }

    private static Activity classmates() {
        // setup runs create, start and resume; settle lets the loaded pages reach the views before
        // a test reads them.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), StudentSearchActivity.class).putExtra("act", "1");
        Activity screen = Robolectric.buildActivity(StudentSearchActivity.class, in).setup().get();
        TestApp.settle();
        return screen;
    }

    static String page(ViewPager pager, int i) {
        // Joins name, age and signature with "|", so a test compares one string or takes field 0
        // for the name.
        View v = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
        return TestApp.text(v, R.id.name) + "|" + TestApp.text(v, R.id.age) + "|"
                + TestApp.text(v, R.id.friend_signature);
    }
}
