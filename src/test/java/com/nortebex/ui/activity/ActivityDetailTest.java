package com.nortebex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.nortebex.R;
import com.nortebex.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityDetailTest {

    @Test
    public void pagerShowsTheActivityAndItsDetailsScreenTheOrganisers() {
        TestApp.login(TestApp.account(1, "小刚"));
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ActivityPagerActivity.class).putExtra("id", "3").putExtra("pic", "");
        Activity pager = Robolectric.buildActivity(ActivityPagerActivity.class, in).setup().get();
        TestApp.settle();
        assertEquals("春天的歌", text(pager, R.id.activity_tv_title));
        assertEquals("征稿时间：2024-03-01至2099-01-01", text(pager, R.id.activity_tv_pager));
        assertEquals("活动时间：2099-01-10至2099-02-01", text(pager, R.id.activity_tv_start));
        assertEquals("马上投稿", text(pager, R.id.activity_tv_state));
        pager.findViewById(R.id.activity_tv_detail).performClick();
        Intent next = shadowOf(pager).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(ActivityDetailActivity.class, next).setup().get();
        TestApp.settle();
        assertEquals("活动主题：春天", text(detail, R.id.activity_tv_theme));
        assertEquals("主办单位：市少年宫", text(detail, R.id.activity_tv_organizer));
        assertEquals("作品须为原创", text(detail, R.id.activity_tv_rule));
    }

    @Test
    public void anUnknownActivityShowsTheServersMessage() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailActivity.class).putExtra("id", "999");
        Robolectric.buildActivity(ActivityDetailActivity.class, in).setup();
        TestApp.settle();
        assertEquals("活动不存在", ShadowToast.getTextOfLatestToast());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
