/*
 * Tests where a login leads. A right password opens the main screen and a wrong one shows the
 * server's message. Accounts without a name go to a profile screen chosen by identity, with
 * contacts cached on the device. After a login, starting the app again restores the session from
 * stored preferences alone.
 */
package com.nortebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nortebex.R;
import com.nortebex.TestApp;
import com.zenlelin.opp.im.Chats;
import com.nortebex.ui.mine.MyDataActivity;
import com.nortebex.ui.mine.UpdateActivity;
import com.nortebex.utils.SPHelper;
import com.zenlelin.opp.im.tool.ChartManager;
import com.zenlelin.opp.im.tool.Preference;
import com.zenlelin.opp.im.tool.chart.UserDao;
import com.zenlelin.opp.im.utils.ContantsUtil;
import com.zenlelin.opp.im.utils.HttpServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void rightPasswordGoesToMainWrongOneShowsTheServersError() {
        Map<String, Object> user = TestApp.account(1, "小明");
        // A refused login starts no screen.
        assertNull(TestApp.login((String) user.get("userid"), "wrong1"));
        assertEquals("用户名密码错误", ShadowToast.getTextOfLatestToast());
        Intent next = TestApp.login(user);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void accountsWithoutNameGoToProfileCompletionAndTheirContactsAreCached() throws Exception {
        Map<String, Object> teacher = TestApp.account(2, "王老师");
        Map<String, Object> pupil = TestApp.account(1, null);
        // Makes the two accounts contacts, so the pupil's login has a contact to cache.
        Chats.befriend(teacher, pupil);

        Intent next = TestApp.login(pupil);
        assertEquals(MyDataActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("from", 0));
        assertEquals(1, next.getIntExtra("reg", 0));
        // The cache is keyed by the contact's hid and holds the name the contact was created with.
        assertEquals("王老师", new UserDao(RuntimeEnvironment.getApplication()).getContactList().get(teacher.get("hid")).getNick());

        SPHelper.make(RuntimeEnvironment.getApplication()).setBooleanData("login", false); // as logging out does
        // An identity 2 account without a name goes to a different profile screen from identity 1.
        next = TestApp.login(TestApp.account(2, null));
        assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("reg", 0));
    }

    @Test
    public void startingAgainAfterALoginGoesPastTheFormWithTheSessionReadBack() throws Exception {
        Map<String, Object> user = TestApp.account(1, "小刚");
        TestApp.login(user);
        ContantsUtil.userno = null; // a new process: nothing kept but the stored preferences
        HttpServiceUtil.initData(null);
        ChartManager.getInstance().setUser(null, null, null);
        // Running the application's onCreate again reloads its state from what the earlier login
        // stored.
        RuntimeEnvironment.getApplication().onCreate();

        assertTrue(TestApp.launch() instanceof WelcomeActivity);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No phone field means the login screen skipped its form and went straight on.
        assertNull(login.findViewById(R.id.login_et_phone));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(String.valueOf(user.get("userno")), ContantsUtil.userno);
        assertEquals(ContantsUtil.userno, HttpServiceUtil.userno);
        assertEquals(user.get("hid"), ChartManager.getInstance().getUserName());
        assertEquals("upload/face.png", ChartManager.getInstance().getAvatart());
        assertEquals("小刚", ChartManager.getInstance().getNickName());
        // Every session value must match the account, including the numeric uid kept in
        // preferences.
        assertEquals(((Number) user.get("uid")).intValue(), (int) Preference.instance(login).getInt("UID"));
    }
}
