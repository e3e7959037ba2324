/*
 * Checks the activity screens a pupil reaches: the pager screen for the server's activity 3, the
 * details screen it opens, and the server's message for an unknown id. Expected labels are built
 * from the same store row the screen loaded. Dates go through TimeUtil, so they match the
 * machine's time zone.
 */
package com.nortebex.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.nortebex.R;
import com.nortebex.TestApp;
import com.nortebex.utils.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActivityDetailTest {

    @Test
    public void pagerShowsTheActivityAndItsDetailsScreenTheOrganisers() {
        TestApp.login(TestApp.account(1, "小刚"));
        // Extras are passed as strings, and the picture is left empty.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ActivityPagerActivity.class).putExtra("id", "3").putExtra("pic", "");
        Activity pager = Robolectric.buildActivity(ActivityPagerActivity.class, in).setup().get();
        TestApp.settle();
        assertEquals("春天的歌", TestApp.text(pager, R.id.activity_tv_title));
        Map<String, Object> spring = TestApp.server().store.find("activity", "id", 3);
        // Each range is the formatted start day, then "至", then the formatted end day, behind its
        // label.
        assertEquals("征稿时间：" + date(spring, "pagerstarttime") + "至" + date(spring, "pagerendtime"),
                TestApp.text(pager, R.id.activity_tv_pager));
        assertEquals("活动时间：" + date(spring, "starttime") + "至" + date(spring, "endtime"), TestApp.text(pager, R.id.activity_tv_start));
        assertEquals("马上投稿", TestApp.text(pager, R.id.activity_tv_state));
        // The detail link must open ActivityDetailActivity. After settling, that screen shows the
        // theme, organiser and rule of the same activity.
        pager.findViewById(R.id.activity_tv_detail).performClick();
        Activity detail = TestApp.next(pager, ActivityDetailActivity.class);
        TestApp.settle();
        assertEquals("活动主题：春天", TestApp.text(detail, R.id.activity_tv_theme));
        assertEquals("主办单位：市少年宫", TestApp.text(detail, R.id.activity_tv_organizer));
        assertEquals("作品须为原创", TestApp.text(detail, R.id.activity_tv_rule));
    }

    @Test
    public void anUnknownActivityShowsTheServersMessage() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailActivity.class).putExtra("id", "999");
        Robolectric.buildActivity(ActivityDetailActivity.class, in).setup();
        TestApp.settle();
        // No activity has id 999, so the error text comes from the server's reply and is shown as
        // a toast.
        assertEquals("活动不存在", ShadowToast.getTextOfLatestToast());
    }

    /** The day of the row's time as the app shows it, in this machine's time zone. */
    private static String date(Map<String, Object> row, String key) {
        // The time is read through Number, so an Integer or a Long in the row both work as
        // milliseconds.
        return TimeUtil.getFormatDate(((Number) row.get(key)).longValue());
    }
}
