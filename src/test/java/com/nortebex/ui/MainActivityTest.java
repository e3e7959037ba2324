/*
 * Tests the main screen. After a login it shows the home fragment with the home tab checked.
 * Switching tabs hides that same fragment and switching back shows it. The feed's subject dropdown
 * reloads the list with only works of the picked subject.
 */
package com.nortebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.RadioButton;

import com.nortebex.R;
import com.nortebex.TestApp;
import com.nortebex.model.HomeModel;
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

        ((RadioButton) main.findViewById(R.id.main_rb_activity)).performClick();
        TestApp.settle();
        // The same fragment instance is hidden rather than removed, so it is visible again after
        // switching back.
        assertFalse(home.isVisible());
        ((RadioButton) main.findViewById(R.id.main_rb_home)).performClick();
        TestApp.settle();
        assertTrue(home.isVisible());
    }

    @Test
    public void theSubjectHeaderReloadsTheFeedWithThePickedSubject() {
        TestApp.work(TestApp.account(1, "小明"), "一幅画");
        // This work has subject "2"; the first one keeps the default "1".
        TestApp.work(TestApp.account(1, "小明"), "一首歌", "subject", "2");
        MainActivity main = TestApp.main(TestApp.account(1, "小红"), R.id.main_rb_home).get();
        // The assertions below require row 2 of the dropdown to give subject "2".
        TestApp.pick(main, R.id.home_tv_subject, 2);
        assertEquals("音乐", TestApp.text(main, R.id.home_tv_subject));
        ListView all = (ListView) main.findViewById(R.id.common_lv);
        assertEquals("一首歌", ((HomeModel) all.getAdapter().getItem(all.getHeaderViewsCount())).title);
        // The adapter's count includes header and footer rows, so only the positions between them
        // hold works.
        for (int i = all.getHeaderViewsCount(); i < all.getAdapter().getCount() - all.getFooterViewsCount(); i++)
            assertEquals("2", ((HomeModel) all.getAdapter().getItem(i)).subject);
    }
}
