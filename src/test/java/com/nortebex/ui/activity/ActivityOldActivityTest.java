/*
 * Checks the past-activity screen for a phase-2 activity. Awarded works appear two to a row,
 * ordered by award, and tapping a picture opens the photo viewer at that work. Three works with
 * awards 3, 2 and 1, each with two pictures, are stored before the screen loads. titles holds them
 * by award, so the assertions can build the expected labels.
 */
package com.nortebex.ui.activity;

import static com.nortebex.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.nortebex.R;
import com.nortebex.TestApp;
import com.nortebex.common.PhotoViewDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActivityOldActivityTest {

    @Test
    public void pastWorksShowTwoARowWithTheirAwardsAndOpenInThePhotoViewer() {
        Map<String, Object> act = ActivityListTest.activity("往届书法展", 2);
        String[] titles = new String[3];
        // The works are created from award 3 down to 1, so the first-prize-first order on screen
        // has to come from the award and not from insertion.
        for (int award = 3; award >= 1; award--) {
            // nanoTime keeps titles unique in the store that tests share.
            Map<String, Object> w = ActivityVoteActivityTest.work(act.get("id"), "书法" + award + "-" + System.nanoTime());
            // The award and pictures are set on the returned map, which the tests treat as the
            // stored row.
            w.put("award", award);
            w.put("pic", "upload/w" + award + ".png,upload/more.png");
            titles[award - 1] = (String) w.get("title");
        }
        TestApp.login(TestApp.account(1, "小北"));
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ActivityOldActivity.class).putExtra("title", "往届书法展")
                .putExtra("id", String.valueOf(act.get("id")));
        Activity screen = Robolectric.buildActivity(ActivityOldActivity.class, in).setup().get();
        TestApp.settle();
        ListView lv = (ListView) screen.findViewById(R.id.common_lv);
        // Three works fill two rows. The first pairs first and second prize, and the second row
        // holds only third prize.
        assertEquals(2, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("一等奖." + titles[0] + "|二等奖." + titles[1], text(row, R.id.activity_item1_text) + "|" + text(row, R.id.activity_item2_text));
        row = lv.getAdapter().getView(1, null, lv);
        assertEquals("三等奖." + titles[2], text(row, R.id.activity_item1_text));
        // The unused second slot is INVISIBLE, so it is hidden but still takes up its space.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.activity_item_2).getVisibility());

        row.findViewById(R.id.activity_item1_img).performClick();
        Activity photos = TestApp.next(screen, PhotoViewDetailActivity.class);
        List<String> shown = photos.getIntent().getStringArrayListExtra("modelList");
        // modelList holds three entries per work (award, title, author), so the third work's
        // entries are at indices 6 to 8.
        assertEquals(Arrays.asList("三等奖", titles[2], "作者" + titles[2]), shown.subList(6, 9));
        // imgList holds one image per work, so index 2 is the third work's first picture.
        assertTrue(photos.getIntent().getStringArrayListExtra("imgList").get(2).endsWith("/upload/w3.png")); // a work's first photo
        // The viewer opens on the third of three pictures, which is both the counter "3/3" and
        // page index 2.
        assertEquals("3/3", text(photos, R.id.tv_text));
        assertEquals(2, ((ViewPager) photos.findViewById(R.id.view_pager)).getCurrentItem());
    }
}
