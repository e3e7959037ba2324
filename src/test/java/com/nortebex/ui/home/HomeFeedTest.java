package com.nortebex.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortebex.R;
import com.nortebex.TestApp;
import com.nortebex.common.PhotoViewActivity;
import com.nortebex.model.HomeModel;
import com.nortebex.server.Store;
import com.nortebex.ui.MainActivity;
import com.nortebex.ui.mine.StudentActivity;
import com.nortebex.ui.mine.TeacherPersonActivity;
import com.nortebex.utils.TimeUtil;
import com.nortebex.view.photoview.HackyViewPager;
import com.nortebex.view.photoview.PhotoView;
import com.zenlelin.opp.im.widget.audio.AudioPlayWidget;
import com.zenlelin.opp.im.widget.listview.PullRefListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    /** A work as a user's publishing leaves it on the server. */
    static Map<String, Object> work(Map<String, Object> author, String title, String pic) {
        return TestApp.server().store.insert("work", Store.row("userno", author.get("userno"), "title", title, "content", title,
                "pic", pic, "subject", "1", "createtime", System.currentTimeMillis()));
    }

    /** Signs the user in and opens the screen the login goes on to. */
    static MainActivity main(Map<String, Object> user) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestApp.login(user)).setup().get();
        TestApp.settle();
        return main;
    }

    /** The works list of the home tab's page (0 all, 1 teachers). */
    static PullRefListView feed(FragmentActivity a, int page) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.home_vp_container);
        return (PullRefListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.common_lv);
    }

    static HomeModel item(ListView lv, int i) {
        return (HomeModel) lv.getAdapter().getItem(i + lv.getHeaderViewsCount());
    }

    /** Row i as the list draws it. */
    static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int rows(ListView lv) {
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    @Test
    public void feedShowsAllAndTeachersWorksRefreshesOnPullAndLoadsMorePages() {
        Map<String, Object> teacher = TestApp.account(2, "王芳");
        Map<String, Object> pupil = TestApp.account(1, "小明");
        for (int i = 0; i < 11; i++)
            work(pupil, "小明的画" + i, "upload/a.png,upload/b.png");
        work(teacher, "老师的范画", "upload/t.png");
        MainActivity main = main(TestApp.account(1, "小红"));

        PullRefListView all = feed(main, 0);
        assertEquals(10, rows(all));
        View top = row(all, 0);
        assertEquals("王芳老师", text(top, R.id.home_item_tv_name));
        assertEquals("老师的范画", text(top, R.id.home_item_tv_content));
        assertEquals(TimeUtil.getFormatDateWord(System.currentTimeMillis()), text(top, R.id.home_item_tv_time));
        assertEquals("小明", text(row(all, 1), R.id.home_item_tv_name));
        assertEquals(View.VISIBLE, row(all, 1).findViewById(R.id.home_item_tv_multi).getVisibility());
        PullRefListView teachers = feed(main, 1);
        for (int i = 0; i < rows(teachers); i++)
            assertEquals("2", item(teachers, i).identity_id);
        assertEquals("老师的范画", item(teachers, 0).title);

        int total = TestApp.server().store.list("work").size();
        clickText(all.getAdapter().getView(all.getAdapter().getCount() - 1, null, all), "查看更多");
        TestApp.settle();
        assertEquals(Math.min(total, 20), rows(all));

        work(teacher, "新作品", "upload/n.png");
        pull(all);
        TestApp.settle();
        assertEquals(10, rows(all));
        assertEquals("新作品", item(all, 0).title);
    }

    @Test
    public void searchListsMatchingWorksAndRefusesAnEmptyKeyword() {
        Map<String, Object> pupil = TestApp.account(1, "小明");
        work(pupil, "向日葵油画", "upload/s.png");
        work(pupil, "小狗", "upload/d.png");
        MainActivity main = main(TestApp.account(1, "小红"));
        main.findViewById(R.id.home_tv_search).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeSearchActivity.class.getName(), next.getComponent().getClassName());
        HomeSearchActivity search = Robolectric.buildActivity(HomeSearchActivity.class, next).setup().get();
        TestApp.settle();
        ListView lv = (ListView) search.findViewById(R.id.common_lv);
        EditText input = (EditText) search.findViewById(R.id.home_et_search);

        input.setText("  ");
        search.findViewById(R.id.home_tv_search).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        input.setText("向日葵");
        search.findViewById(R.id.home_tv_search).performClick();
        TestApp.settle();
        assertEquals(1, rows(lv));
        assertEquals("向日葵油画", text(row(lv, 0), R.id.home_item_tv_content));
        input.setText("恐龙化石");
        search.findViewById(R.id.home_tv_search).performClick();
        TestApp.settle();
        assertEquals(0, rows(lv));
        assertEquals("没有对应结果", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photosOpenInTheViewerVideoInAPlayerAndTheVoiceNotePlays() {
        Map<String, Object> pupil = TestApp.account(1, "小明");
        Map<String, Object> video = work(pupil, "跳舞", "upload/thumb.png");
        video.put("vurl", "video/dance.mp4");
        Map<String, Object> photos = work(pupil, "两张画", "upload/a.png,upload/b.png");
        photos.put("subjectVoice", "upload/say.amr");
        photos.put("voiceLength", "4");
        MainActivity main = main(TestApp.account(1, "小红"));
        ListView all = feed(main, 0);
        String res = TestApp.server().url() + "/res/";

        row(all, 0).findViewById(R.id.home_item_iv_img).performClick();
        Intent pv = shadowOf(main).getNextStartedActivity();
        assertEquals(res + "upload/a.png," + res + "upload/b.png", pv.getStringExtra("imagelist"));
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, pv).setup().get();
        HackyViewPager pager = (HackyViewPager) viewer.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(pager.getChildAt(0).findViewById(R.id.photo_view_iv_photo) instanceof PhotoView);

        AudioPlayWidget voice = (AudioPlayWidget) row(all, 0).findViewById(R.id.home_item_ll_vv);
        assertEquals("4\"", voice.getText().toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(res + "upload/say.amr"), new ShadowMediaPlayer.MediaInfo(4000, 0));
        voice.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("播放中", voice.getText().toString());

        row(all, 1).findViewById(R.id.home_item_iv_img).performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/mp4", player.getType());
        assertEquals(res + "video/dance.mp4", player.getData().toString());
    }

    @Test
    public void anAuthorsHomepageOpensFromTheRowAndFromTheirComment() {
        Map<String, Object> pupil = TestApp.account(1, "小明"), teacher = TestApp.account(2, "王芳");
        Map<String, Object> w = work(pupil, "月亮", "upload/m.png");
        TestApp.server().store.insert("comment", Store.row("workid", w.get("id"), "userno", teacher.get("userno"), "content", "不错"));
        MainActivity main = main(TestApp.account(1, "小红"));
        View r = row(feed(main, 0), 0);
        r.findViewById(R.id.home_item_iv_face).performClick();
        Intent student = shadowOf(main).getNextStartedActivity();
        assertEquals(StudentActivity.class.getName(), student.getComponent().getClassName());
        assertEquals(pupil.get("userno").toString(), student.getStringExtra("userno"));
        assertEquals("1", student.getStringExtra("identity"));

        r.findViewById(R.id.home_item_tv_teacher).performClick();
        Intent person = shadowOf(main).getNextStartedActivity();
        assertEquals(TeacherPersonActivity.class.getName(), person.getComponent().getClassName());
        assertEquals(teacher.get("userno").toString(), person.getStringExtra("userno"));
        assertEquals("2", person.getStringExtra("identity"));
    }

    static void clickText(View root, String text) {
        View v = find(root, text);
        assertTrue("no view " + text, v != null);
        v.performClick();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }

    /** A finger dragging the list down from its top and letting go. */
    static void pull(ListView lv) {
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 10; y <= 400; y += 30)
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
    }
}
