/*
 * Exercises the settings screen opened from the mine tab of MainActivity. It covers the update
 * check against UmengUpdateAgent's configured newer version, and the about page. It also covers
 * feedback sent to the fake server, feedback refused before reaching it, and logout. Each test
 * builds its own account and reaches SettingActivity through settings, which idles the main looper
 * so queued work is done before the screen is used.
 */
package com.nortebex.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.nortebex.R;
import com.nortebex.TestApp;
import com.nortebex.ui.LoginActivity;
import com.nortebex.ui.MainActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Clicks the settings icon on main, takes the started SettingActivity from TestApp.next, and
     * idles the main looper before returning it.
     */
    private static SettingActivity settings(MainActivity main) {
        main.findViewById(R.id.mine_iv_set).performClick();
        SettingActivity set = TestApp.next(main, SettingActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return set;
    }

    @Test
    public void updateCheckSaysNoUpdateUntilThereIsANewerVersionThenShowsItsDialog() {
        SettingActivity set = settings(TestApp.main(TestApp.account(1, "小红"), R.id.main_rb_mine).get());
        set.findViewById(R.id.setting_tv_version).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
        // A newer version is set only for the second check. The finally block clears it again,
        // since the setting is static and would otherwise reach later tests.
        UmengUpdateAgent.setNewerVersion(new UpdateResponse("2.0", "新增活动投票"));
        try {
            set.findViewById(R.id.setting_tv_version).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("发现新版本 2.0", shadowOf(dialog).getTitle());
            assertEquals("新增活动投票", shadowOf(dialog).getMessage());
        } finally {
            UmengUpdateAgent.setNewerVersion(null);
        }
    }

    @Test
    public void aboutUsOpensFromSettings() {
        SettingActivity set = settings(TestApp.main(TestApp.account(1, "小刚"), R.id.main_rb_mine).get());
        set.findViewById(R.id.setting_tv_about).performClick();
        AboutUsActivity about = TestApp.next(set, AboutUsActivity.class);
        // The expected title ends with a tab, matching the screen's text exactly.
        assertEquals("关于我们\t", TestApp.text(about, R.id.title_view_tv_title));
    }

    @Test
    public void feedbackIsSentToTheServerAndTheScreenCloses() {
        Map<String, Object> user = TestApp.account(2, "王老师");
        SettingActivity set = settings(TestApp.main(user, R.id.main_rb_mine).get());
        set.findViewById(R.id.setting_tv_feekback).performClick();
        FeekbackActivity feedback = TestApp.next(set, FeekbackActivity.class);
        ((EditText) feedback.findViewById(R.id.setting_et_input)).setText("希望能上传更长的视频");
        feedback.findViewById(R.id.title_view_tv_right).performClick();
        TestApp.settle();
        assertEquals("意见反馈成功", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        // The stored feedback row is found by its content and must carry the sender's userno.
        Map<String, Object> row = TestApp.server().store.find("feedback", "content", "希望能上传更长的视频");
        assertEquals(user.get("userno"), row.get("userno"));
    }

    @Test
    public void emptyFeedbackIsRefusedWithoutCallingTheServer() {
        // Opened without any login. Whitespace-only input must be refused before any request, so
        // the feedback table keeps its size and the screen stays open.
        FeekbackActivity feedback = Robolectric.setupActivity(FeekbackActivity.class);
        int before = TestApp.server().store.list("feedback").size();
        ((EditText) feedback.findViewById(R.id.setting_et_input)).setText("   ");
        feedback.findViewById(R.id.title_view_tv_right).performClick();
        TestApp.settle();
        assertEquals("请输入反馈", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertEquals(before, TestApp.server().store.list("feedback").size());
    }

    @Test
    public void logoutConfirmedGoesToTheLoginFormAndLogsTheChatServiceOut() throws Exception {
        MainActivity main = TestApp.main(TestApp.account(1, "小丽"), R.id.main_rb_mine).get();
        // While logged in, the chat contact list is readable; after logout the same call must
        // throw EaseMobException.
        assertNotNull(EMContactManager.getInstance().getContactUserNames());
        SettingActivity set = settings(main);
        set.findViewById(R.id.setting_tv_out).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The logout click only shows a confirm dialog; its sure button does the logout, finishing
        // both settings and main.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_sure).performClick();
        Intent login = shadowOf(set).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(set.isFinishing());
        assertTrue(main.isFinishing());
        try {
            EMContactManager.getInstance().getContactUserNames();
            fail("chat service still logged in");
        } catch (EaseMobException expected) {
        }
        assertNotNull(Robolectric.buildActivity(LoginActivity.class, login).setup().get().findViewById(R.id.login_et_phone));
        // A login screen started afresh after logout must stay on the form and start nothing.
        LoginActivity nextStart = Robolectric.setupActivity(LoginActivity.class);
        assertNotNull(nextStart.findViewById(R.id.login_et_phone));
        assertNull(shadowOf(nextStart).getNextStartedActivity());
    }
}
