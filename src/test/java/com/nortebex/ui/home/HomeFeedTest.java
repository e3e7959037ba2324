/*
 * Checks the home tab's works feed and its search. It covers the all and teachers pages, paging by
 * a footer link, pull to refresh, keyword search and its refusals, a recreated search screen, and
 * opening photos, a video, a voice note and the homepages of an author and a commenter. The
 * helpers feed, item, row and rows read a feed list with its header and footer views left out. The
 * publish tests reuse them to find a new work at the top of the feed.
 */
package com.nortebex.ui.home;

import static com.nortebex.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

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

    /** The works list of the home tab's page (0 all, 1 teachers). */
    static PullRefListView feed(FragmentActivity a, int page) {
        // Page 0 is the all list and page 1 the teachers list; the list is looked up in that page
        // fragment's own view.
        ViewPager pager = (ViewPager) a.findViewById(R.id.home_vp_container);
        return (PullRefListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.common_lv);
    }

    static HomeModel item(ListView lv, int i) {
        // The pull list puts header views first, so data index i sits at adapter position i plus
        // the header count.
        return (HomeModel) lv.getAdapter().getItem(i + lv.getHeaderViewsCount());
    }

    /** Row i as the list draws it. */
    static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    static int rows(ListView lv) {
        // Counts data rows only: the adapter total less the pull header and the footer that holds
        // the more link.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    @Test
    public void feedShowsAllAndTeachersWorksRefreshesOnPullAndLoadsMorePages() {
        Map<String, Object> teacher = TestApp.account(2, "王芳");
        Map<String, Object> pupil = TestApp.account(1, "小明");
        // Eleven two-picture pupil works run past one page of ten, and the teacher's work made
        // after them is the newest.
        for (int i = 0; i < 11; i++)
            TestApp.work(pupil, "小明的画" + i, "pic", "upload/a.png,upload/b.png");
        Map<String, Object> model = TestApp.work(teacher, "老师的范画", "content", "画的是校园里的秋天");
        MainActivity main = TestApp.main(TestApp.account(1, "小红"), R.id.main_rb_home).get();

        PullRefListView all = feed(main, 0);
        // One page of ten, newest first: the teacher's work is row 0 and a pupil's row 1.
        assertEquals(10, rows(all));
        View top = row(all, 0);
        assertEquals("王芳老师", text(top, R.id.home_item_tv_name));
        assertEquals("画的是校园里的秋天", text(top, R.id.home_item_tv_content));
        // The row's time must be createtime run through TimeUtil.getFormatDateWord.
        assertEquals(TimeUtil.getFormatDateWord((Long) model.get("createtime")), text(top, R.id.home_item_tv_time));
        assertEquals("小明", text(row(all, 1), R.id.home_item_tv_name));
        // A work with more than one picture shows the multi-picture marker.
        assertEquals(View.VISIBLE, row(all, 1).findViewById(R.id.home_item_tv_multi).getVisibility());
        PullRefListView teachers = feed(main, 1);
        for (int i = 0; i < rows(teachers); i++)
            assertEquals("2", item(teachers, i).identity_id);
        assertEquals("老师的范画", item(teachers, 0).title);

        // The store also holds works from other tests, so the second page is checked against
        // min(total, 20), not a fixed count.
        int total = TestApp.server().store.list("work").size();
        // The last adapter position is the footer; clicking its more text appends page two.
        TestApp.clickText(all.getAdapter().getView(all.getAdapter().getCount() - 1, null, all), "查看更多");
        TestApp.settle();
        assertEquals(Math.min(total, 20), rows(all));

        TestApp.work(teacher, "新作品");
        // Dragging down from the top pulls to refresh: the list goes back to one page of ten, led
        // by the work just added.
        TestApp.drag(all, 10, 400);
        TestApp.settle();
        assertEquals(10, rows(all));
        assertEquals("新作品", item(all, 0).title);
    }

    @Test
    public void searchListsMatchingWorksAndRefusesAnEmptyKeyword() {
        Map<String, Object> pupil = TestApp.account(1, "小明");
        TestApp.work(pupil, "向日葵油画");
        TestApp.work(pupil, "小狗");
        MainActivity main = TestApp.main(TestApp.account(1, "小红"), R.id.main_rb_home).get();
        main.findViewById(R.id.home_tv_search).performClick();
        HomeSearchActivity search = TestApp.next(main, HomeSearchActivity.class);
        TestApp.settle();
        ListView lv = (ListView) search.findViewById(R.id.common_lv);
        EditText input = (EditText) search.findViewById(R.id.home_et_search);

        // Blank text counts as no keyword: the press only shows a toast asking for search text.
        input.setText("  ");
        search.findViewById(R.id.home_tv_search).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        input.setText("向日葵");
        search.findViewById(R.id.home_tv_search).performClick();
        TestApp.settle();
        // Only the work containing the keyword matches, shown in the row's content view.
        assertEquals(1, rows(lv));
        assertEquals("向日葵油画", text(row(lv, 0), R.id.home_item_tv_content));
        input.setText("恐龙化石");
        search.findViewById(R.id.home_tv_search).performClick();
        TestApp.settle();
        // A keyword with no match empties the list and shows a no-result toast.
        assertEquals(0, rows(lv));
        assertEquals("没有对应结果", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecreatedSearchScreenKeepsOneListAndSearchesIt() {
        TestApp.work(TestApp.account(1, "小明"), "荷塘月色");
        TestApp.login(TestApp.account(1, "小红"));
        // The screen is recreated before any search, as after a configuration change.
        HomeSearchActivity search = Robolectric.buildActivity(HomeSearchActivity.class).setup().recreate().get();
        TestApp.settle();
        ((EditText) search.findViewById(R.id.home_et_search)).setText("荷塘");
        search.findViewById(R.id.home_tv_search).performClick();
        TestApp.settle();
        // One child in the container shows the recreated screen added no second list, and the
        // search filled the one it kept.
        assertEquals(1, ((ViewGroup) search.findViewById(R.id.search_container)).getChildCount());
        assertEquals("荷塘月色", text(row((ListView) search.findViewById(R.id.common_lv), 0), R.id.home_item_tv_content));
    }

    @Test
    public void photosOpenInTheViewerVideoInAPlayerAndTheVoiceNotePlays() {
        Map<String, Object> pupil = TestApp.account(1, "小明");
        TestApp.work(pupil, "跳舞", "vurl", "video/dance.mp4");
        // Made last, the two-picture work with a voice note is row 0 and the video is row 1.
        TestApp.work(pupil, "两张画", "pic", "upload/a.png,upload/b.png", "subjectVoice", "upload/say.amr", "voiceLength", "4");
        MainActivity main = TestApp.main(TestApp.account(1, "小红"), R.id.main_rb_home).get();
        ListView all = feed(main, 0);
        // Stored files are served under /res/, so each media path becomes this prefix plus the
        // path.
        String res = TestApp.server().url() + "/res/";

        row(all, 0).findViewById(R.id.home_item_iv_img).performClick();
        Intent pv = shadowOf(main).getNextStartedActivity();
        // The viewer receives every picture of the work as full URLs joined by commas, in stored
        // order.
        assertEquals(res + "upload/a.png," + res + "upload/b.png", pv.getStringExtra("imagelist"));
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, pv).setup().get();
        HackyViewPager pager = (HackyViewPager) viewer.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(pager.getChildAt(0).findViewById(R.id.photo_view_iv_photo) instanceof PhotoView);

        AudioPlayWidget voice = (AudioPlayWidget) row(all, 0).findViewById(R.id.home_item_ll_vv);
        // The voice widget shows voiceLength in seconds followed by a quote mark.
        assertEquals("4\"", voice.getText().toString());
        // Robolectric's media player prepares only sources registered with it, so the voice URL is
        // given a 4000 ms duration. Idling the main looper then runs the player's callbacks and
        // the widget shows its playing text.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(res + "upload/say.amr"), new ShadowMediaPlayer.MediaInfo(4000, 0));
        voice.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("播放中", voice.getText().toString());

        row(all, 1).findViewById(R.id.home_item_iv_img).performClick();
        // A video is handed out as an ACTION_VIEW intent for its URL, typed video/mp4.
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/mp4", player.getType());
        assertEquals(res + "video/dance.mp4", player.getData().toString());
    }

    @Test
    public void anAuthorsHomepageOpensFromTheRowAndFromTheirComment() {
        Map<String, Object> pupil = TestApp.account(1, "小明"), teacher = TestApp.account(2, "王芳");
        Map<String, Object> w = TestApp.work(pupil, "月亮");
        // The teacher's comment goes straight into the store, giving the work a commenter for the
        // row to show.
        TestApp.server().store.insert("comment", Store.row("workid", w.get("id"), "userno", teacher.get("userno"), "content", "不错"));
        MainActivity main = TestApp.main(TestApp.account(1, "小红"), R.id.main_rb_home).get();
        View r = row(feed(main, 0), 0);
        r.findViewById(R.id.home_item_iv_face).performClick();
        // The author's face opens the pupil homepage with the author's userno and identity "1".
        Intent student = shadowOf(main).getNextStartedActivity();
        assertEquals(StudentActivity.class.getName(), student.getComponent().getClassName());
        assertEquals(pupil.get("userno").toString(), student.getStringExtra("userno"));
        assertEquals("1", student.getStringExtra("identity"));

        // The commenter's name opens the teacher homepage with the commenter's userno and identity
        // "2".
        r.findViewById(R.id.home_item_tv_teacher).performClick();
        Intent person = shadowOf(main).getNextStartedActivity();
        assertEquals(TeacherPersonActivity.class.getName(), person.getComponent().getClassName());
        assertEquals(teacher.get("userno").toString(), person.getStringExtra("userno"));
        assertEquals("2", person.getStringExtra("identity"));
    }
}
