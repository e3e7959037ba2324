/*
 * Tests signing in through a third-party platform. A platform user the server does not know is
 * sent to bind a phone with a texted code and an identity. Binding creates one account keyed by
 * the platform's open id and goes on to that identity's profile screen. Signing in again with the
 * same platform user goes straight to the main screen without adding a second account. The binding
 * screen's agreement link and a teacher's page after binding are also checked.
 */
package com.nortebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.nortebex.R;
import com.nortebex.TestApp;
import com.nortebex.dto.LoginDto;
import com.nortebex.ui.mine.MyDataActivity;
import com.nortebex.ui.mine.TeacherPersonActivity;
import com.nortebex.ui.mine.UpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

@RunWith(RobolectricTestRunner.class)
public class OpenLoginTest {

    @Test
    public void weiboPupilBindsAPhoneAndSigningInAgainFindsTheBoundAccount() {
        bindAndSignInAgain(SinaWeibo.NAME, R.id.sina_login_btn, "wb-2001", "13700000003", false, MyDataActivity.class);
    }

    @Test
    public void qqTeacherBindsAPhoneAndSigningInAgainFindsTheBoundAccount() {
        bindAndSignInAgain(QQ.NAME, R.id.wechart_login_btn, "qq-3001", "13700000004", true, UpdateActivity.class);
    }

    @Test
    public void bindingScreensRuleLinkShowsTheAgreement() {
        // An empty LoginDto is enough for the binding screen to open and show its link.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), BindingPhoneActivity.class).putExtra("dto", new LoginDto());
        BindingPhoneActivity bind = Robolectric.buildActivity(BindingPhoneActivity.class, in).setup().get();
        bind.findViewById(R.id.register_rl_rule).performClick();
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, shadowOf(bind).getNextStartedActivity()).setup().get();
        assertTrue(TestApp.text(privacy, R.id.privacy_tv_content).startsWith("用户协议"));
    }

    @Test
    public void afterBindingATeachersHomepageShowsTheFollowAndChatBar() {
        Map<String, Object> teacher = TestApp.account(2, "王老师");
        bind(SinaWeibo.NAME, R.id.sina_login_btn, "wb-2002", "13700000005", false);
        TeacherPersonActivity page = Robolectric.buildActivity(TeacherPersonActivity.class,
                new Intent().putExtra("userno", "" + teacher.get("userno"))).setup().get();
        TestApp.settle();
        // The bar shows for the account just bound, which has the pupil identity.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tp_ll_b).getVisibility());
    }

    private static void bindAndSignInAgain(String platform, int button, String openId, String phone, boolean teacher, Class<?> profile) {
        Intent next = bind(platform, button, openId, phone, teacher);
        assertEquals(profile.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("reg", 0));
        // The server keeps the open id in the account's uname column.
        List<Map<String, Object>> accounts = TestApp.server().store.findAll("user", "uname", openId);
        assertEquals(phone, accounts.get(0).get("userid"));
        assertEquals(teacher ? 2 : 1, ((Number) accounts.get(0).get("identity_id")).intValue());

        assertEquals(MainActivity.class.getName(), signIn(button).getComponent().getClassName());
        // Still one account: the second sign-in found the bound account instead of creating
        // another.
        assertEquals(1, TestApp.server().store.findAll("user", "uname", openId).size());
    }

    /** Signs in on a platform as a new user and binds a phone; returns the screen binding went on to. */
    private static Intent bind(String platform, int button, String openId, String phone, boolean teacher) {
        // The avatar URL points at this run's server, so loading it needs no outside network.
        String avatar = TestApp.server().url() + "/res/upload/face.png";
        // Sets the user the platform reports after sign-in, with a nickname built from the open
        // id.
        Platform.setLocalUser(platform, openId, "小" + openId, avatar);
        Intent toBind = signIn(button);
        assertEquals(BindingPhoneActivity.class.getName(), toBind.getComponent().getClassName());
        BindingPhoneActivity bind = Robolectric.buildActivity(BindingPhoneActivity.class, toBind).setup().get();
        // The binding screen shows the platform's nickname.
        assertEquals("小" + openId, TestApp.text(bind, R.id.user_name));
        // Requests a code for the phone through the binding screen, using RegisterTest's step.
        String code = RegisterTest.getCode(bind, phone);
        assertFalse(RegisterTest.stored(code));
        ((EditText) bind.findViewById(R.id.register_et_code)).setText(code);
        ((RadioButton) bind.findViewById(teacher ? R.id.register_tv_teacher : R.id.register_tv_student)).setChecked(true);
        bind.findViewById(R.id.register_btn_send).performClick();
        TestApp.settle();
        return shadowOf(bind).getNextStartedActivity();
    }

    /** Taps a platform's sign-in button on the login screen; returns the screen it went on to. */
    private static Intent signIn(int button) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(button).performClick();
        TestApp.settle();
        // Null if the tap started no screen.
        return shadowOf(login).getNextStartedActivity();
    }
}
