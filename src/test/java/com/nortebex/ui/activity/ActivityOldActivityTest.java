package com.nortebex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nortebex.R;
import com.nortebex.TestApp;
import com.nortebex.common.PhotoViewDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActivityOldActivityTest {

    @Test
    public void pastWorksShowTwoARowWithTheirAwardsAndOpenInThePhotoViewer() {
        Map<String, Object> act = ActivityListTest.activity("往届书法展", 2);
        String[] titles = new String[3];
        for (int award = 3; award >= 1; award--) {
            Map<String, Object> w = ActivityVoteActivityTest.work(act.get("id"), "书法" + award + "-" + System.nanoTime());
            w.put("award", award);
            titles[award - 1] = (String) w.get("title");
        }
        TestApp.login(TestApp.account(1, "小北"));
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ActivityOldActivity.class).putExtra("title", "往届书法展")
                .putExtra("id", String.valueOf(act.get("id")));
        Activity screen = Robolectric.buildActivity(ActivityOldActivity.class, in).setup().get();
        TestApp.settle();
        ListView lv = (ListView) screen.findViewById(R.id.common_lv);
        assertEquals(2, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("一等奖." + titles[0] + "|二等奖." + titles[1], text(row, R.id.activity_item1_text) + "|" + text(row, R.id.activity_item2_text));
        row = lv.getAdapter().getView(1, null, lv);
        assertEquals("三等奖." + titles[2], text(row, R.id.activity_item1_text));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.activity_item_2).getVisibility());

        row.findViewById(R.id.activity_item1_img).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoViewDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList("三等奖", titles[2], "作者" + titles[2]), next.getStringArrayListExtra("modelList").subList(6, 9));
        Activity photos = Robolectric.buildActivity(PhotoViewDetailActivity.class, next).setup().get();
        assertEquals("3/3", text(photos.getWindow().getDecorView(), R.id.tv_text));
        assertEquals(2, ((ViewPager) photos.findViewById(R.id.view_pager)).getCurrentItem());
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
