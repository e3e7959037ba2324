/*
 * Drives the profile screens end to end under Robolectric. Accounts log in through TestApp, and
 * screens open with their requests settled. The user's taps, picks, typing, picture choices and
 * voice recordings are replayed before saving. Each test then checks both what the screens show
 * and what lands in the user map and the fake server's file store. The helpers share one pattern:
 * click a view, answer the dialog or started activity that follows, then call TestApp.settle
 * before asserting. beforeProfile alone holds the profile reply back.
 */
package com.nortebex.ui.mine;

import static com.nortebex.TestApp.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.nortebex.R;
import com.nortebex.TestApp;
import com.nortebex.config.Config;
import com.nortebex.ui.MainActivity;
import com.zenlelin.opp.im.Chats;
import com.zenlelin.opp.im.utils.ThreadUtil;
import com.zenlelin.opp.im.widget.RecordWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void pupilCompletesTheirDataThenSeesAndEditsIt() throws Exception {
        // An identity-1 account with no name yet; its login must send the user on with from=1, and
        // the test completes the data on MyDataActivity.
        Map<String, Object> user = TestApp.account(1, null);
        Intent next = TestApp.login(user);
        assertEquals(1, next.getIntExtra("from", 0));
        Activity a = open(MyDataActivity.class, next);
        // The head picture comes from the camera and expects a 280-wide crop; the big picture
        // comes from the album and expects a 650-wide one. See picture.
        picture(a, R.id.mine_iv_img, true, 280);
        picture(a, R.id.mine_tv_big, false, 650);
        type(a, R.id.mine_et_name, "小明");
        type(a, R.id.mine_et_school, "实验小学");
        a.findViewById(R.id.mine_tv_female).performClick();
        TestApp.pick(a, R.id.mine_tv_age, 5);
        // The hobby view is clicked and settled before its pick, so its choices are loaded before
        // a row is chosen.
        a.findViewById(R.id.mine_tv_hobby).performClick();
        TestApp.settle();
        TestApp.pick(a, R.id.mine_tv_hobby, 1);
        TestApp.pick(a, R.id.mine_tv_province, 0);
        TestApp.pick(a, R.id.mine_tv_city, 1);
        TestApp.pick(a, R.id.mine_tv_zone, 1);
        assertEquals("广东省深圳市南山区", text(a, R.id.mine_tv_province) + text(a, R.id.mine_tv_city) + text(a, R.id.mine_tv_zone));
        // The recorded bytes are kept so they can be compared with the file the server stores
        // under signature_url.
        byte[] voice = record(a);
        save(a);
        // Saving a first completion goes on to MainActivity and writes name and voice into the
        // same user map the test holds.
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("小明", user.get("username"));
        assertArrayEquals(voice, TestApp.server().store.file((String) user.get("signature_url")));

        Activity view = open(MyDataActivity.class, new Intent());
        assertEquals("个人资料", text(view, R.id.title_view_tv_title));
        assertEquals("小明|实验小学|8|音乐|广东省|深圳市|南山区", text(view, R.id.mine_et_name) + "|" + text(view, R.id.mine_et_school) + "|"
                + text(view, R.id.mine_tv_age) + "|" + text(view, R.id.mine_tv_hobby) + "|" + text(view, R.id.mine_tv_province) + "|"
                + text(view, R.id.mine_tv_city) + "|" + text(view, R.id.mine_tv_zone));
        // The player looks for the voice at Config.newsRes plus the stored path, so the shadow
        // media player is told about that exact source, lasting 2000 ms, before the click.
        String url = Config.newsRes + user.get("signature_url");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
        View player = view.findViewById(R.id.mine_ll_voice);
        assertEquals(View.VISIBLE, player.getVisibility());
        player.performClick();
        assertEquals("播放中", text(view, R.id.mine_ll_voice));
        view.findViewById(R.id.title_view_tv_right).performClick();
        // The view's right title button starts another MyDataActivity for editing; that started
        // intent is opened directly.
        Activity edit = open(MyDataActivity.class, shadowOf(view).getNextStartedActivity());
        assertEquals("编辑个人资料", text(edit, R.id.title_view_tv_title));
        type(edit, R.id.mine_et_school, "第二小学");
        TestApp.pick(edit, R.id.mine_tv_zone, 2);
        save(edit);
        assertTrue(edit.isFinishing());
        // The user map keeps province, city, zone and hobby as codes while sex is kept as text;
        // editing only school and zone leaves the rest as first saved.
        assertEquals("第二小学|3|4|13|2|女|8", user.get("school") + "|" + user.get("province") + "|" + user.get("city") + "|" + user.get("zone")
                + "|" + user.get("hobby") + "|" + user.get("sex") + "|" + user.get("age"));
        assertTrue(((String) user.get("headpic")).startsWith("upload/"));
    }

    @Test
    public void teacherSeesTheirDataAndEditsSubjectContentAndBothAddresses() throws Exception {
        // An identity-2 account created with a name; its login intent is ignored and the view
        // screen is opened directly.
        Map<String, Object> user = TestApp.account(2, "王老师");
        TestApp.login(user);
        Activity view = open(MyTeacherDataActivity.class, new Intent());
        assertEquals("王老师", text(view, R.id.mine_tv_name));
        view.findViewById(R.id.title_view_tv_right).performClick();
        Intent next = shadowOf(view).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
        Activity a = open(UpdateActivity.class, next);
        assertEquals("王老师", text(a, R.id.mine_et_name));
        // Only the big picture is picked. The assertions below show headpic keeping
        // upload/face.png while the upload is found under avatar.
        picture(a, R.id.mine_iv_big, true, 650);
        type(a, R.id.mine_et_school, "育才中学");
        a.findViewById(R.id.mine_tv_man).performClick();
        TestApp.pick(a, R.id.mine_tv_age, 12);
        a.findViewById(R.id.mine_tv_subject).performClick();
        TestApp.settle();
        TestApp.pick(a, R.id.mine_tv_subject, 1);
        type(a, R.id.mine_et_content, "钢琴入门");
        // The mine_tv_home choice is followed by the t-prefixed address pickers, and mine_tv_fex
        // by the plain ones. Both addresses are checked as joined text on the view screen.
        a.findViewById(R.id.mine_tv_home).performClick();
        TestApp.pick(a, R.id.mine_tv_tprovince, 0);
        TestApp.pick(a, R.id.mine_tv_tcity, 0);
        TestApp.pick(a, R.id.mine_tv_tzone, 1);
        type(a, R.id.mine_et_taddr, "体育西路1号");
        a.findViewById(R.id.mine_tv_fex).performClick();
        TestApp.pick(a, R.id.mine_tv_province, 1); // the row after 广东省 is a province too, with its cities
        TestApp.pick(a, R.id.mine_tv_city, 0);
        assertEquals("北京市北京市", text(a, R.id.mine_tv_province) + text(a, R.id.mine_tv_city));
        // Changing province again, to row 3, must replace the earlier city, since the view screen
        // later shows the new province with its own city and zone.
        TestApp.pick(a, R.id.mine_tv_province, 3);
        TestApp.pick(a, R.id.mine_tv_city, 0);
        TestApp.pick(a, R.id.mine_tv_zone, 1);
        type(a, R.id.mine_et_addr, "文三路2号");
        record(a);
        save(a);
        assertTrue(a.isFinishing());
        // ishome_tc and isfixed_addr are both 1 after the home and fixed choices were clicked;
        // subject and age are stored as values, not the texts shown.
        assertEquals("upload/face.png|男|30|2|1|1", user.get("headpic") + "|" + user.get("sex") + "|" + user.get("age") + "|"
                + user.get("subject") + "|" + user.get("ishome_tc") + "|" + user.get("isfixed_addr"));

        view = open(MyTeacherDataActivity.class, new Intent());
        assertEquals("育才中学|30|音乐|钢琴入门", text(view, R.id.mine_tv_school) + "|" + text(view, R.id.mine_tv_age) + "|"
                + text(view, R.id.mine_tv_subject) + "|" + text(view, R.id.mine_tv_content));
        assertEquals("广东省广州市天河区体育西路1号", text(view, R.id.mine_tv_t_adrr));
        assertEquals("浙江省杭州市西湖区文三路2号", text(view, R.id.mine_tv_addr));
        assertEquals(View.VISIBLE, view.findViewById(R.id.mine_ll_voice).getVisibility());
        assertTrue(TestApp.server().store.file((String) user.get("avatar")).length > 0);
    }

    @Test
    public void finishingCompletionOpensMainButLeavingOrSavingWithoutHeadPictureNameOrSchoolIsRefused() throws Exception {
        // A fresh identity-2 account with no name must be sent to UpdateActivity, where back and
        // save are both blocked until head picture, name and school are set.
        Map<String, Object> user = TestApp.account(2, null);
        Intent next = TestApp.login(user);
        assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
        Activity a = open(UpdateActivity.class, next);
        // Back is refused one field at a time: first the head picture, then, once a picture is
        // picked, the name, and the activity stays open.
        a.onBackPressed();
        assertEquals("先补充下头像吧", ShadowToast.getTextOfLatestToast());
        refused(a, "头像不能为空");
        picture(a, R.id.mine_tv_img, false, 280);
        a.onBackPressed();
        assertEquals("先补充下姓名吧", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        refused(a, "姓名不能为空");
        type(a, R.id.mine_et_name, "李老师");
        refused(a, "学校不能为空");
        type(a, R.id.mine_et_school, "育才中学");
        save(a);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("李老师", user.get("username"));
        assertTrue(TestApp.server().store.file((String) user.get("headpic")).length > 0);
    }

    @Test
    public void pupilSaveRefusesEmptyHeadPictureNameOrProvince() throws Exception {
        Map<String, Object> user = TestApp.account(1, null);
        Activity a = open(MyDataActivity.class, TestApp.login(user));
        refused(a, "头像不能为空哦");
        picture(a, R.id.mine_tv_img, false, 280);
        refused(a, "姓名不能为空哦");
        type(a, R.id.mine_et_name, "小红");
        refused(a, "省份地址信息不能为空哦");
        // Refused saves never reach the server, so the account, created without a name, still
        // reads as an empty string.
        assertEquals("", user.get("username"));
    }

    @Test
    public void picksUploadsAndVoicesBeforeTheProfileHasComeAreTaken() throws Exception {
        // Each case performs one pick, picture or recording while the profile reply is held back
        // and checks it at once. The reply then arrives and must be handled without failure.
        beforeProfile(2, UpdateActivity.class, a -> {
            a.findViewById(R.id.mine_tv_fex).performClick();
            TestApp.pick(a, R.id.mine_tv_province, 0);
            assertEquals("广东省", text(a, R.id.mine_tv_province));
        });
        beforeProfile(2, UpdateActivity.class, a -> picture(a, R.id.mine_iv_big, true, 650));
        beforeProfile(2, UpdateActivity.class, a -> {
            record(a);
            assertEquals(View.VISIBLE, a.findViewById(R.id.mine_ll_voice).getVisibility());
        });
        beforeProfile(1, MyDataActivity.class, a -> {
            TestApp.pick(a, R.id.mine_tv_province, 0);
            assertEquals("广东省", text(a, R.id.mine_tv_province));
        });
        beforeProfile(1, MyDataActivity.class, a -> {
            record(a);
            assertEquals(View.VISIBLE, a.findViewById(R.id.mine_ll_voice).getVisibility());
        });
    }

    private interface Step {
        void on(Activity a) throws Exception;
    }

    /** The screen a new account's login goes on to, the step taken there before its profile request has come back. */
    private static void beforeProfile(int identity, Class<? extends Activity> cls, Step step) throws Exception {
        // The activity is only built here. screen::setup is handed to TestApp.slowReply, and the
        // returned Runnable is run on ThreadUtil.executorService after the step.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, TestApp.login(TestApp.account(identity, null)));
        Runnable profile = TestApp.slowReply(screen::setup);
        step.on(screen.get());
        ThreadUtil.executorService.execute(profile);
        TestApp.settle();
        Chats.logout();
    }

    /**
     * Sets the activity fully up and settles, so the screen's requests have answered before the
     * test reads it.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        TestApp.settle();
        return a;
    }

    /** Picks a picture as the user does: the dialog, the camera or album, then the crop, each answered as a device would. */
    private static void picture(Activity a, int view, boolean camera, int size) throws Exception {
        a.findViewById(view).performClick();
        ShadowDialog.getLatestDialog().findViewById(camera ? R.id.dialog_public_tv_camera : R.id.dialog_public_tv_album).performClick();
        ShadowActivity sa = shadowOf(a);
        // The camera request carries a file in EXTRA_OUTPUT that the app reads back, so the image
        // is written there and the result has no data. An album pick instead returns the file's
        // Uri as data.
        Intent request = sa.getNextStartedActivityForResult().intent;
        if (camera) {
            TestApp.image(output(request));
            sa.receiveResult(request, Activity.RESULT_OK, null);
        } else {
            File picked = TestApp.image(new File(a.getCacheDir(), "picked.jpg"));
            sa.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        Intent crop = sa.getNextStartedActivityForResult().intent;
        // Both routes must lead to a crop request whose outputX equals size, e.g. 280 for head
        // pictures and 650 for big ones here. Its output file is written the same way.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(size, crop.getIntExtra("outputX", 0));
        TestApp.image(output(crop));
        sa.receiveResult(crop, Activity.RESULT_OK, null);
        TestApp.settle();
    }

    private static File output(Intent intent) {
        return new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    /** Switches to voice and holds the record button two seconds. */
    private static byte[] record(Activity a) throws Exception {
        // voice_keybord switches the input to voice so record_btn can be held; the fixed bytes are
        // returned for comparison with the uploaded file.
        a.findViewById(R.id.voice_keybord).performClick();
        byte[] voice = "#!AMR\n voice".getBytes("UTF-8");
        TestApp.record(a.findViewById(R.id.record_btn), (RecordWidget) a.findViewById(R.id.mine_iv_widget), 2, voice);
        return voice;
    }

    private static void save(Activity a) {
        a.findViewById(R.id.title_view_tv_right).performClick();
        TestApp.settle();
        assertEquals("更新个人资料成功", ShadowToast.getTextOfLatestToast());
    }

    private static void refused(Activity a, String toast) {
        // No settle is done, so the refusal toast must come at once from the click, before any
        // request.
        a.findViewById(R.id.title_view_tv_right).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }
}
