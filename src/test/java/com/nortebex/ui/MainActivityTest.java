package com.nortebex.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.nortebex.R;
import com.nortebex.TestApp;
import com.nortebex.ui.home.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void afterSignInTheMainScreenOpensOnTheHomeTabAndSwitchesTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestApp.login(TestApp.account(1, "小明"))).setup().get();
        TestApp.settle();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.main_fl_content);
        assertTrue(home instanceof HomeFragment);
        assertTrue(home.isVisible());
        assertTrue(((RadioButton) main.findViewById(R.id.main_rb_home)).isChecked());
        assertNull(main.findViewById(R.id.home_tv_subject)); // the header holds only controls that act

        ((RadioButton) main.findViewById(R.id.main_rb_activity)).performClick();
        TestApp.settle();
        assertFalse(home.isVisible());
        ((RadioButton) main.findViewById(R.id.main_rb_home)).performClick();
        TestApp.settle();
        assertTrue(home.isVisible());
    }
}
