package com.nortebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.nortebex.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void rightPasswordGoesToMainWrongOneShowsTheServersError() {
        Map<String, Object> user = TestApp.account(1, "小明");
        assertNull(TestApp.login((String) user.get("userid"), "wrong1"));
        assertEquals("用户名密码错误", ShadowToast.getTextOfLatestToast());
        Intent next = TestApp.login(user);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
