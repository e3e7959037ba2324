/*
 * Tests the forgotten-password path. A code sent to the account's phone leads from the forget
 * screen to the set-password screen, and the new password set there replaces the old one on the
 * server. The set-password screen also refuses empty, short and mismatched input without
 * finishing. The title bar's texts are checked for readable contrast, using a WCAG ratio computed
 * here.
 */
package com.nortebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nortebex.R;
import com.nortebex.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ForgetTest {

    @Test
    public void forgottenPasswordIsResetWithACodeAndOnlyTheNewOneLogsIn() {
        Map<String, Object> user = TestApp.account(1, "小李");
        String phone = (String) user.get("userid");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.login_tv_forget).performClick();
        // The forget screen is built from the intent the login screen started, as Android would.
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) forget.findViewById(R.id.forget_tv_phone)).append(phone); // typed after the field's label
        forget.findViewById(R.id.register_tv_get).performClick();
        TestApp.settle();
        assertEquals("验证码发送成功!", ShadowToast.getTextOfLatestToast());
        // The code is read from the server's code table, as the phone would receive it.
        String code = (String) TestApp.server().store.find("code", "phone", phone).get("code");
        assertFalse(RegisterTest.stored(code));
        ((EditText) forget.findViewById(R.id.register_et_code)).setText(code);
        // The bar is the parent of the right-hand title text. Its background must be a plain
        // colour drawable for this cast to work.
        View bar = (View) forget.findViewById(R.id.title_view_tv_right).getParent();
        int background = ((ColorDrawable) bar.getBackground()).getColor();
        for (int id : new int[] {R.id.title_view_tv_title, R.id.title_view_tv_right}) // the title bar's texts read on it
            assertTrue(contrast(background, ((TextView) forget.findViewById(id)).getCurrentTextColor()) >= 4.5);
        forget.findViewById(R.id.title_view_tv_right).performClick();

        // Kept so the result can be sent back to the forget screen against the same intent.
        Intent toSet = shadowOf(forget).getNextStartedActivity();
        SetPwdActivity set = Robolectric.buildActivity(SetPwdActivity.class, toSet).setup().get();
        ((EditText) set.findViewById(R.id.setpwd_et_pwd)).setText("newpass1");
        ((EditText) set.findViewById(R.id.setpwd_et_again)).setText("newpass1");
        set.findViewById(R.id.setpwd_btn_send).performClick();
        TestApp.settle();
        assertEquals("密码修改成功,您可以登陆", ShadowToast.getTextOfLatestToast());
        assertTrue(set.isFinishing());
        assertFalse(RegisterTest.stored("newpass1"));
        // Hands the set screen's result code to the forget screen, which then finishes.
        shadowOf(forget).receiveResult(toSet, shadowOf(set).getResultCode(), null);
        assertTrue(forget.isFinishing());

        // The old password no longer logs in and starts no screen.
        assertNull(TestApp.login(phone, "secret1"));
        assertEquals("用户名密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), TestApp.login(phone, "newpass1").getComponent().getClassName());
    }

    @Test
    public void newPasswordMustBeGivenSixLongAndTypedTwiceAlike() {
        Map<String, Object> user = TestApp.account(1, "小李");
        // Opened directly with the phone and code extras, skipping the code step.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), SetPwdActivity.class).putExtra("phone", (String) user.get("userid"))
                .putExtra("code", "123456");
        SetPwdActivity set = Robolectric.buildActivity(SetPwdActivity.class, in).setup().get();
        // Each case raises its own toast, which is read right after its click.
        assertRefused(set, "", "", "密码不能为空");
        assertRefused(set, "abc12", "abc12", "密码不能小于6位");
        assertRefused(set, "abcdef1", "abcdef2", "两次密码输入不一致");
        // The account's password is unchanged after all three refusals.
        assertEquals("secret1", user.get("password"));
        assertFalse(set.isFinishing());
    }

    private static void assertRefused(Activity set, String pwd, String again, String toast) {
        ((EditText) set.findViewById(R.id.setpwd_et_pwd)).setText(pwd);
        ((EditText) set.findViewById(R.id.setpwd_et_again)).setText(again);
        set.findViewById(R.id.setpwd_btn_send).performClick();
        TestApp.settle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** WCAG contrast ratio of two opaque colours. */
    private static double contrast(int a, int b) {
        double la = luminance(a), lb = luminance(b);
        // White against black gives luminances 1 and 0, so the ratio is (1 + 0.05) / (0 + 0.05) =
        // 21, the highest possible. Equal colours give 1.
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    private static double luminance(int color) {
        double[] c = {Color.red(color) / 255.0, Color.green(color) / 255.0, Color.blue(color) / 255.0};
        for (int i = 0; i < 3; i++)
            c[i] = c[i] <= 0.03928 ? c[i] / 12.92 : Math.pow((c[i] + 0.055) / 1.055, 2.4);
        // Weights the linear channels by how bright each one looks; alpha is ignored.
        return 0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2];
    }
}
