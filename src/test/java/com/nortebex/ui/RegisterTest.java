/*
 * Drives the registration screen with Robolectric against the test server that TestApp provides,
 * and checks both what the app shows and what the server's store ends up holding. The first test
 * goes from the login screen's register link through getting a code, filling the form and
 * submitting. It then hands the result back to the login screen and starts that screen again. The
 * second test submits a wrong code. Both use getCode, which types the phone, taps the get-code
 * control, settles, and reads the code from the server's code table.
 */
package com.nortebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.nortebex.R;
import com.nortebex.TestApp;
import com.nortebex.ui.mine.UpdateActivity;
import com.nortebex.utils.SPHelper;
import com.zenlelin.opp.im.tool.ChartManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void newTeacherRegistersWithACodeIsSignedInAndGoesToProfileCompletion() {
        TestApp.login(TestApp.account(1, "小明")); // an earlier user of this device, since logged out
        // Clearing the "login" flag makes the device look signed out. The final restart expects
        // registration to change this, because a fresh login screen then goes straight to
        // UpdateActivity.
        SPHelper.make(RuntimeEnvironment.getApplication()).setBooleanData("login", false);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.login_tv_register).performClick();
        // This exact intent is kept because receiveResult at the end needs it to match the result
        // to the request.
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        String code = getCode(register, "13700000001");
        assertEquals("验证码获取成功！", ShadowToast.getTextOfLatestToast());
        ((EditText) register.findViewById(R.id.register_et_code)).setText(code);
        ((EditText) register.findViewById(R.id.register_et_pwd)).setText("secret9");
        ((RadioButton) register.findViewById(R.id.register_tv_teacher)).setChecked(true);
        register.findViewById(R.id.register_btn_send).performClick();
        // Settling lets the register request and its reply finish before anything is checked.
        TestApp.settle();

        assertEquals(UpdateActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        Map<String, Object> user = TestApp.server().store.find("user", "userid", "13700000001");
        assertEquals("secret9", user.get("password"));
        // The teacher radio button is expected to store identity_id 2. Pupil accounts elsewhere
        // are made with 1.
        assertEquals(2, ((Number) user.get("identity_id")).intValue());
        assertEquals(user.get("hid"), ChartManager.getInstance().getUserName());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // Handing RESULT_OK back to the login screen must make it finish itself.
        shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        login = Robolectric.setupActivity(LoginActivity.class); // starting again
        assertEquals(UpdateActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mistypedCodeIsRefused() {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        String code = getCode(register, "13700000002");
        assertFalse(stored(code)); // the code reaches the phone only, and the server checks it
        ((EditText) register.findViewById(R.id.register_et_code)).setText(code.equals("123456") ? "123457" : "123456");
        ((EditText) register.findViewById(R.id.register_et_pwd)).setText("secret9");
        // The typed code never matches the real one: it is 123457 if the real code is 123456, and
        // 123456 otherwise.
        register.findViewById(R.id.register_btn_send).performClick();
        TestApp.settle();
        assertEquals("错误的验证码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());
        // A refused registration must start no screen and leave no user row for the phone.
        assertNull(TestApp.server().store.find("user", "userid", "13700000002"));
    }

    /** Whether the app's preferences hold this value. */
    static boolean stored(String value) {
        // Mode 0 is MODE_PRIVATE. containsValue compares the value with every stored entry, so a
        // match under any key counts.
        return RuntimeEnvironment.getApplication().getSharedPreferences(SPHelper.FILE_NAME, 0).getAll().containsValue(value);
    }

    /** Types the phone, asks for a code and returns the one the server sent to that phone. */
    static String getCode(Activity screen, String phone) {
        TestApp.server();
        ((EditText) screen.findViewById(R.id.register_et_phone)).setText(phone);
        screen.findViewById(R.id.register_tv_get).performClick();
        TestApp.settle();
        // find returns null when there is no row, as the refused test asserts. A phone with no
        // code row therefore fails here with a NullPointerException.
        return (String) TestApp.server().store.find("code", "phone", phone).get("code");
    }
}
