/*
 * Exercises the teacher list screen: text search, the subject filter popup, loading more pages by
 * dragging past the end, and following, chatting with and unfollowing a teacher. It also checks
 * that the list keeps its filter and page when a subject change fails or is made while a page is
 * loading. Each test makes its teachers with one school name of its own and searches for it. The
 * row helper draws an adapter row and joins its three texts, and focusOf reads back the follow
 * records the server stored.
 */
package com.nortebex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortebex.R;
import com.nortebex.TestApp;
import com.nortebex.server.Store;
import com.zenlelin.opp.im.activity.msg.ChartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TeacherActivityTest {
    /**
     * Counts the school names handed out; each test appends the next number, so its search matches
     * only its own teachers although the store keeps every earlier test's accounts.
     */
    private static int schools;

    /** A teacher whose profile is filled in, as the profile screen saves it. */
    static Map<String, Object> teacher(String name, int subject, String school) {
        // Identity 2 makes a teacher; the fields below are what the rows show, tc_content
        // appearing after the subject name as in "音乐: 教钢琴".
        Map<String, Object> t = TestApp.account(2, name);
        t.put("subject", subject);
        t.put("school", school);
        t.put("tc_content", "教" + name);
        t.put("ishome_tc", 1);
        t.put("tc_city", "3");
        t.put("tc_zone", "9");
        return t;
    }

    @Test
    public void findTeachersBySearchAndSubjectAndMoreByPage() {
        String school = "星光小学" + ++schools;
        for (int i = 1; i <= 10; i++)
            teacher("美术" + i, 1, school);
        teacher("钢琴", 2, school);
        TestApp.login(TestApp.account(1, "小军"));
        Intent in = new Intent(RuntimeEnvironment.getApplication(), TeacherActivity.class).putExtra("act", "1");
        Activity screen = Robolectric.buildActivity(TeacherActivity.class, in).setup().get();
        TestApp.settle();
        ListView lv = (ListView) screen.findViewById(R.id.common_lv);
        // Before a search the list shows one page of ten.
        assertEquals(10, lv.getCount());
        ((EditText) screen.findViewById(R.id.home_et_search)).setText(school);
        screen.findViewById(R.id.home_tv_search).performClick();
        TestApp.settle();
        assertEquals(10, lv.getCount());
        // Eleven matches give one page of ten, newest first, so the piano teacher, made last, is
        // row 0.
        assertEquals("钢琴老师|音乐: 教钢琴|上门教学    广州市天河区", row(lv, 0));
        // Selecting row 9 puts the list at its end, so the upward drag loads page two, which holds
        // the one teacher left: 10 + 1 = 11, the first one made.
        lv.setSelection(9);
        TestApp.settle();
        TestApp.drag(lv, 300, 100);
        TestApp.settle();
        assertEquals(11, lv.getCount());
        assertEquals("美术1老师|美术: 教美术1|上门教学    广州市天河区", row(lv, 10));

        // Position 2 of the subject popup; the header shows that subject, and the list reloads
        // with only its teacher.
        TestApp.pick(screen, R.id.teacher_subject, 2);
        assertEquals("音乐", TestApp.text(screen, R.id.home_tv_subject));
        assertEquals(1, lv.getCount());
        assertEquals("钢琴老师|音乐: 教钢琴|上门教学    广州市天河区", row(lv, 0));
    }

    @Test
    public void aFailedSubjectChangeKeepsTheListsFilterAndPageAndAPickDuringAPageLoadIsDropped() {
        String school = "育英小学" + ++schools;
        teacher("钢琴", 2, school);
        for (int i = 1; i <= 22; i++)
            teacher("国画" + i, 1, school);
        TestApp.login(TestApp.account(1, "小亮"));
        Intent in = new Intent(RuntimeEnvironment.getApplication(), TeacherActivity.class).putExtra("act", "1");
        Activity screen = Robolectric.buildActivity(TeacherActivity.class, in).setup().get();
        TestApp.settle();
        ListView lv = (ListView) screen.findViewById(R.id.common_lv);
        ((EditText) screen.findViewById(R.id.home_et_search)).setText(school);
        screen.findViewById(R.id.home_tv_search).performClick();
        TestApp.settle();
        // With 23 matches, page one holds the newest ten and page two the next ten, so two loads
        // give 20 rows.
        TestApp.scrollPastEnd(lv);
        assertEquals(20, lv.getCount());
        // The reload for the new subject fails, so the school filter and page count must stay. The
        // next scroll then loads page three, the three oldest, for 23 rows with the piano teacher
        // at row 22.
        TestApp.failing("/api/user/listTeacher", false, () -> TestApp.pick(screen, R.id.teacher_subject, 2));
        TestApp.scrollPastEnd(lv);
        assertEquals(23, lv.getCount());
        assertEquals("钢琴老师|音乐: 教钢琴|上门教学    广州市天河区", row(lv, 22));

        // A new search resets the list to its first ten rows.
        screen.findViewById(R.id.home_tv_search).performClick();
        TestApp.settle();
        lv.setSelection(9);
        TestApp.settle();
        synchronized (TestApp.server().store) { // the server answers the next page after the pick
            TestApp.drag(lv, 300, 100);
            screen.findViewById(R.id.teacher_subject).performClick();
            ListView subjects = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.popu_lv_select);
            subjects.performItemClick(null, 2, 2);
        }
        TestApp.settle();
        // Twenty rows ending with 国画3, the last of page two, show that the page load completed and
        // the pick made while it was pending changed nothing.
        assertEquals(20, lv.getCount());
        assertEquals("国画3老师|美术: 教国画3|上门教学    广州市天河区", row(lv, 19));
    }

    @Test
    public void followATeacherSeeThemAmongFollowedUnfollowThereAndChat() {
        String school = "明德小学" + ++schools;
        Map<String, Object> teacher = teacher("王芳", 2, school);
        Map<String, Object> pupil = TestApp.account(1, "小丽");
        TestApp.login(pupil);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), TeacherActivity.class).putExtra("act", "1");
        Activity screen = Robolectric.buildActivity(TeacherActivity.class, in).setup().get();
        TestApp.settle();
        ((EditText) screen.findViewById(R.id.home_et_search)).setText(school);
        screen.findViewById(R.id.home_tv_search).performClick();
        TestApp.settle();
        ListView lv = (ListView) screen.findViewById(R.id.common_lv);
        // A null convertView makes the adapter build a fresh row; its focus button toggles the
        // follow and its own text.
        View row = lv.getAdapter().getView(0, null, lv);
        TextView focus = (TextView) row.findViewById(R.id.focus);
        assertEquals("关注", focus.getText().toString());
        focus.performClick();
        TestApp.settle();
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("取消关注", focus.getText().toString());
        // The follow reached the server as a focus record linking the pupil to this teacher.
        assertNotNull(focusOf(pupil, teacher));

        in = new Intent(RuntimeEnvironment.getApplication(), TeacherActivity.class).putExtra("teacher", "attention_teacher");
        // With the "teacher" extra set to "attention_teacher", the same screen lists the teachers
        // the logged-in user follows.
        Activity followed = Robolectric.buildActivity(TeacherActivity.class, in).setup().get();
        TestApp.settle();
        lv = (ListView) followed.findViewById(R.id.common_lv);
        assertEquals(1, lv.getCount());
        row = lv.getAdapter().getView(0, null, lv);
        assertEquals("王芳老师|音乐: 教王芳|上门教学    广州市天河区", row(lv, 0));
        row.findViewById(R.id.chat).performClick();
        Intent chat = shadowOf(followed).getNextStartedActivity();
        assertEquals(ChartActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(((Number) teacher.get("uid")).longValue(), chat.getLongExtra("uid", 0));
        assertEquals(teacher.get("hid"), chat.getStringExtra("username"));
        // A chat opened from a teacher row carries chartType 1 with the teacher's uid and hid.
        assertEquals(1, chat.getIntExtra("chartType", 0));
        row.findViewById(R.id.focus).performClick();
        TestApp.settle();
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        // Unfollowing from the followed list drops the row at once and deletes the server record.
        assertEquals(0, lv.getAdapter().getCount());
        assertNull(focusOf(pupil, teacher));
    }

    static Map<String, Object> focusOf(Map<String, Object> user, Map<String, Object> teacher) {
        // Scans the user's focus records by userno and compares destUid with the teacher's uid
        // through Store.same; returns null when none matches.
        for (Map<String, Object> f : TestApp.server().store.findAll("focus", "userno", user.get("userno")))
            if (Store.same(f.get("destUid"), teacher.get("uid")))
                return f;
        return null;
    }

    static String row(ListView lv, int i) {
        // Each call builds a new row view from the adapter's current data.
        View v = lv.getAdapter().getView(i, null, lv);
        return TestApp.text(v, R.id.teacher_tv_name) + "|"
                + TestApp.text(v, R.id.teacher_tv_subject) + "|"
                + TestApp.text(v, R.id.teacher_tv_ishome);
    }
}
