/*
 * Tests the form for submitting a work to an activity, opened the way a user reaches it. form()
 * opens the activity's pager screen, taps its state label and builds the form from the started
 * intent, or returns null if nothing started. addPhoto taps the grid's last tile, picks the album
 * in the dialog, and hands back a freshly written image as the picker's result. confirm taps the
 * title bar's right control, settles, and checks the toast. Results are checked in the server
 * store and on the list, vote grid and detail screens.
 */
package com.nortebex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.nortebex.R;
import com.nortebex.TestApp;
import com.nortebex.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActivityPublicActivityTest {

    /** The form as the pager's "马上投稿" opens it for the activity. */
    static Activity form(String id) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ActivityPagerActivity.class).putExtra("id", id).putExtra("pic", "");
        Activity pager = Robolectric.buildActivity(ActivityPagerActivity.class, in).setup().get();
        TestApp.settle();
        pager.findViewById(R.id.activity_tv_state).performClick();
        Intent next = shadowOf(pager).getNextStartedActivity();
        return next == null ? null : Robolectric.buildActivity(ActivityPublicActivity.class, next).setup().get();
    }

    /** A photo picked from the album through the add tile. */
    static void addPhoto(Activity form) throws Exception {
        // Naming the file by nanoTime gives each call a distinct file in the form's cache
        // directory.
        File file = TestApp.image(new File(form.getCacheDir(), System.nanoTime() + ".jpg"));
        GridView grid = (GridView) form.findViewById(R.id.public_gv_img);
        // The last tile is the add tile, and tapping it opens the source dialog.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_public_tv_album).performClick();
        // The pick request is read back, and receiveResult delivers the file's URI as data against
        // that same request.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    static void type(Activity form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }

    @Test
    public void aPupilSubmitsAWorkThatCountsInTheActivityAndShowsInItsGrid() throws Exception {
        String title = "小小画家" + System.nanoTime();
        String id = String.valueOf(ActivityListTest.activity(title, 0).get("id"));
        TestApp.login(TestApp.account(1, "小芳"));
        Activity form = form(id);
        addPhoto(form);
        addPhoto(form);
        type(form, R.id.public_et_title, "我的小猫");
        type(form, R.id.public_et_input, "画了家里的小猫");
        type(form, R.id.public_et_teacher, "王老师");
        type(form, R.id.public_et_school, "实验小学");
        // Tapping public_tv_item2 and public_tv_child3 is expected to store subject 2 and group 3.
        form.findViewById(R.id.public_tv_item2).performClick();
        form.findViewById(R.id.public_tv_child3).performClick();
        TestApp.pick(form, R.id.public_tv_province, 0);
        TestApp.pick(form, R.id.public_tv_city, 0);
        // Picks at indices 0, 0 and 1 are expected to store province 3, city 3 and zone 9, with
        // the zone labelled 天河区.
        TestApp.pick(form, R.id.public_tv_zone, 1);
        assertEquals("天河区", TestApp.text(form, R.id.public_tv_zone));
        form.findViewById(R.id.title_view_tv_right).performClick();
        TestApp.settle();
        assertEquals("你的作品投稿成功", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        Map<String, Object> work = TestApp.server().store.find("work", "activity_id", id);
        assertEquals("我的小猫|画了家里的小猫|王老师|2|3|3|3|9", work.get("title") + "|" + work.get("content") + "|" + work.get("tearchername")
                + "|" + work.get("subject") + "|" + work.get("group") + "|" + work.get("province") + "|" + work.get("city") + "|" + work.get("zone"));
        // Both pictures are stored as one comma-separated pic value.
        String[] pics = ((String) work.get("pic")).split(",");
        assertEquals(2, pics.length);
        // The second uploaded picture must exist as a file in the server store.
        assertNotNull(TestApp.server().store.file(pics[1]));

        MainActivity main = TestApp.main(null, R.id.main_rb_activity).get();
        ListView lv = ActivityListTest.activityList(main).getmPullableView();
        // The activity's row now counts one participant.
        assertEquals("广东省:" + title + "|征稿中|1人已报名", ActivityListTest.row(lv, ActivityListTest.find(lv, "广东省:" + title)));
        Activity grid = ActivityVoteActivityTest.voteScreen(id);
        // The new work shows the submitting pupil as author and has no votes yet.
        assertEquals("我的小猫|小芳|投票：0", ActivityVoteActivityTest.cell(grid, 0));
        assertEquals("实验小学", TestApp.text(ArticleDetailActivityTest.detail(grid), R.id.detail_tv_school));
    }

    @Test
    public void aPictureRemovedFromAFullGridLeavesOneAddTileAndASubmitThatFailedGoesThroughWhenConfirmedAgain() throws Exception {
        String id = String.valueOf(ActivityListTest.activity("剪纸" + System.nanoTime(), 0).get("id"));
        TestApp.login(TestApp.account(1, "小雨"));
        Activity form = form(id);
        for (int i = 0; i < 7; i++)
            addPhoto(form);
        GridView grid = (GridView) form.findViewById(R.id.public_gv_img);
        // Seven photos give eight tiles: seven pictures plus the add tile.
        assertEquals(8, grid.getCount());
        // The long-click listener is called directly on position 0, which removes the first
        // picture.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertEquals(7, grid.getCount()); // six pictures and the add tile
        type(form, R.id.public_et_title, "窗花");
        type(form, R.id.public_et_school, "实验小学");
        TestApp.pick(form, R.id.public_tv_province, 0);
        TestApp.pick(form, R.id.public_tv_city, 0);
        TestApp.pick(form, R.id.public_tv_zone, 0);
        // With the add request failing, the first confirm must show "加载失败" and keep the form open.
        // The next confirm then goes through.
        TestApp.failing("/api/work/add", false, () -> confirm(form, "加载失败"));
        confirm(form, "你的作品投稿成功");
        String[] pics = ((String) TestApp.server().store.find("work", "activity_id", id).get("pic")).split(",");
        // Six entries, all distinct: each remaining picture is sent once, and the retry repeats
        // none.
        assertEquals(6, new HashSet<String>(Arrays.asList(pics)).size());
        assertEquals(6, pics.length);
    }

    @Test
    public void aTeacherIsRefused() {
        TestApp.login(TestApp.account(2, "赵老师"));
        // The pager starts no form for an identity-2 account, so form() returns null.
        assertNull(form("3"));
        assertEquals("老师不能投稿哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachEmptyRequiredFieldIsRefusedWithItsToast() throws Exception {
        TestApp.login(TestApp.account(1, "小强"));
        Activity form = form("3");
        // The work count is taken first, so the test can show that no refusal stored anything.
        int works = TestApp.server().store.list("work").size();
        // The checks run in a fixed order: picture, title, school, province, city, zone. Filling
        // each field brings up the next refusal.
        confirm(form, "发布个图片吧");
        addPhoto(form);
        confirm(form, "主题不能为空哦！");
        type(form, R.id.public_et_title, "雪人");
        confirm(form, "学校不能为空哦！");
        type(form, R.id.public_et_school, "实验小学");
        confirm(form, "省份不能为空哦！");
        TestApp.pick(form, R.id.public_tv_province, 0);
        confirm(form, "城市不能为空哦！");
        TestApp.pick(form, R.id.public_tv_city, 0);
        confirm(form, "区不能为空哦！");
        assertEquals(works, TestApp.server().store.list("work").size());
    }

    static void confirm(Activity form, String toast) {
        // The title bar's right control submits the form.
        form.findViewById(R.id.title_view_tv_right).performClick();
        TestApp.settle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}
