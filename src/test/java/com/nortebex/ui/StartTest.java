/*
 * Checks the app's first moments: the launcher's welcome pager, the login form's local validation,
 * and that the login screen's lower controls can be scrolled fully into view. Activities are built
 * with Robolectric. Work posted to the main looper is run by idling it or through TestApp.settle
 * before results are read. The welcome test launches twice through TestApp.launch to show the
 * pages appear only on the first start.
 */
package com.nortebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.nortebex.R;
import com.nortebex.TestApp;
import com.zenlelin.opp.im.application.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsWelcomePagesOnceAndSwipingPastTheThirdOpensLogin() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
        Activity welcome = TestApp.launch();
        assertTrue(welcome instanceof WelcomeActivity);
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_vp_img);
        // There are four pages. Two swipes move the current item from 0 to 2 without leaving the
        // screen. The third swipe, onto index 3, is the one expected to start LoginActivity and
        // finish the welcome screen.
        assertEquals(4, pager.getAdapter().getCount());
        swipe(pager);
        swipe(pager);
        assertEquals(2, pager.getCurrentItem());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        swipe(pager);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // On the second launch the launcher activity must finish at once and forward to login
        // without showing the pages.
        Activity again = TestApp.launch();
        assertTrue(again.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** One page's width dragged leftward, as a finger swipes. */
    private static void swipe(ViewPager pager) {
        pager.beginFakeDrag();
        // Sixteen drags of width/16 each add up to one full page width to the left.
        for (int d = 0; d < 16; d++)
            pager.fakeDragBy(-pager.getWidth() / 16f);
        pager.endFakeDrag();
        // Idling runs the pager's posted scroll and page-change work, so the current item and any
        // started activity are up to date.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginFormRefusesEmptyFieldsAndMalformedPhoneWithoutCallingTheServer() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        EditText phone = (EditText) login.findViewById(R.id.login_et_phone);
        EditText pwd = (EditText) login.findViewById(R.id.login_et_password);
        phone.setText("");
        pwd.setText("secret1");
        login.findViewById(R.id.login_btn_login).performClick();
        assertEquals("账号和密码不能为空", ShadowToast.getTextOfLatestToast());
        // Ten digits get past the empty-field check and are caught by the phone-number check
        // instead.
        phone.setText("1380013800");
        login.findViewById(R.id.login_btn_login).performClick();
        assertEquals("电话号码不正确", ShadowToast.getTextOfLatestToast());
        // The same toast and no dialog after settling show that the refused tap led to no request
        // or loading dialog.
        TestApp.settle();
        assertEquals("电话号码不正确", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void everyControlOnTheLoginScreenScrollsIntoView() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        for (int id : new int[] {R.id.login_tv_forget, R.id.sina_login_btn, R.id.wechart_login_btn}) {
            View v = login.findViewById(id);
            // With immediate set to true, enclosing scroll containers are asked to scroll the
            // whole control into view at once. The idle then runs any layout this posted.
            v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idle();
            Rect seen = new Rect();
            assertTrue(v.getGlobalVisibleRect(seen));
            // The visible part must be the control's full height, not a clipped slice.
            assertEquals(v.getHeight(), seen.height());
        }
    }
}
