/*
 * Drives the shake screen against the in-process test server. Helpers seed a lottery row with its
 * prize rows, sign an account in and open the screen from the home tab, and fire one accelerometer
 * event. Each test follows the same order: seed the store, open, optionally pick a tab, shake,
 * then check both the views and the rows the server wrote. Seeding has to come before opening,
 * because the first test reads the day's remaining draws straight after the screen settles.
 */
package com.nortebex.ui.home;

import static com.nortebex.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.nortebex.R;
import com.nortebex.TestApp;
import com.nortebex.server.Store;
import com.nortebex.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

    /** A lottery an admin starts now, with prizes (name, count) to win. */
    static Map<String, Object> lottery(int maxPerday, Object... prizes) {
        long now = System.currentTimeMillis();
        // The window opens one millisecond before now and closes an hour later (3600000 ms), so
        // the lottery is running when the screen opens and for the whole test. maxTotal is always
        // 10 here; only maxPerday varies.
        Map<String, Object> shake = TestApp.server().store.insert("shake", Store.row("name", "摇奖", "maxPerday", maxPerday, "maxTotal", 10,
                "starttime", now - 1, "endtime", now + 3600000));
        // Prizes come as name, count pairs, so the loop steps by two. lottery(2, "画笔", 1) makes
        // one prize row with count 1, and lottery(3), with no pairs, makes none. Each prize points
        // at the new lottery through the id the insert returned.
        for (int i = 0; i < prizes.length; i += 2)
            TestApp.server().store.insert("prize", Store.row("shakeId", shake.get("id"), "prizeName", prizes[i],
                    "prizeImage", "prize/p.png", "count", prizes[i + 1]));
        return shake;
    }

    /** Signs in and opens the shake screen from the home tab, on a device with an accelerometer, with the day's draws ahead. */
    static ShakeInterestActivity open(Map<String, Object> me) {
        TestApp.sameDay();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added only when the shadow manager has none, so repeated opens in
        // one run do not register it twice. Without it, getDefaultSensor would return null and
        // shake would build an event with no sensor.
        if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null)
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        MainActivity main = TestApp.main(me, R.id.main_rb_home).get();
        main.findViewById(R.id.shake).performClick();
        // TestApp.next takes the activity the click started, and settle runs before returning so
        // callers can assert the first prompt at once.
        ShakeInterestActivity shake = TestApp.next(main, ShakeInterestActivity.class);
        TestApp.settle();
        return shake;
    }

    /** The phone shaken hard: the accelerometer reports, the halves part and close, the answer is shown. */
    static void shake(ShakeInterestActivity a) {
        SensorManager sensors = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        // The event goes to the listeners registered with the shadow manager, so the screen must
        // already be listening when shake is called. The x reading of 24 is far above the 9.8 of
        // gravity on z.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{24f, 3f, 9.8f}).build());
        // Advancing the main looper clock by two seconds runs work posted with a delay, such as
        // the parting and closing halves, before settle; a plain idle would run only work that is
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestApp.settle();
    }

    @Test
    public void aLotteryShakeWinsAPrize() {
        // maxPerday 2 and a single prize of count 1: one shake should leave 1 draw for today, take
        // the prize count to 0 and store a draw row for this account.
        Map<String, Object> lottery = lottery(2, "画笔", 1);
        Map<String, Object> me = TestApp.account(1, "小丁");
        ShakeInterestActivity a = open(me);
        assertEquals("今天的抽奖剩余次数为", text(a, R.id.prompt_first));
        assertEquals("2", text(a, R.id.prompt_second));

        shake(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.gift).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.home_item).getVisibility());
        assertEquals("1", text(a, R.id.prompt_second));
        assertEquals(0, TestApp.server().store.find("prize", "shakeId", lottery.get("id")).get("count"));
        assertEquals(me.get("userno"), TestApp.server().store.find("draw", "shakeId", lottery.get("id")).get("userno"));
        a.recreate(); // turned: the prize's page comes back
        TestApp.settle();
    }

    @Test
    public void aWorkWonInTheLotteryGetsAGiftAndItsAuthorAFriendRequest() {
        Map<String, Object> author = TestApp.account(1, "小画家");
        // This lottery has no prize rows, so the test expects the shake to turn up the author's
        // asGift work in the home_item card instead.
        lottery(3);
        Map<String, Object> work = TestApp.work(author, "送你一幅画", "asGift", true);
        ShakeInterestActivity a = open(TestApp.account(1, "小幸运"));

        shake(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.home_item).getVisibility());
        assertEquals("小画家", text(a, R.id.home_item_tv_name));
        assertEquals("送礼物", text(a, R.id.home_item_love));
        a.findViewById(R.id.home_item_love).performClick();
        TestApp.settle();
        // The gift choices are the children of dialog_gift_ll; the first one is picked before
        // send, because sending with nothing picked is refused.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gift_ll);
        ((LinearLayout) dialog).getChildAt(0).findViewById(R.id.dialog_gift_item_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gift_tv_send).performClick();
        TestApp.settle();
        assertEquals("礼物赠送成功", ShadowToast.getTextOfLatestToast());
        assertEquals("送礼物(1)", text(a, R.id.home_item_love));
        assertEquals(1, TestApp.server().store.findAll("giftRecord", "workId", work.get("id")).size());

        // On this card the comment area sends a friend request to the work's author instead of
        // opening comments.
        a.findViewById(R.id.home_item_ll_comment).performClick();
        TestApp.settle();
        assertEquals("发送请求成功,等待对方验证", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFriendTabFindsAClassmateToAsk() {
        // nanoTime makes the school unique for this run, so only the two accounts made here share
        // it, whatever other tests left in the store.
        String school = "实验小学" + System.nanoTime();
        Map<String, Object> me = TestApp.account(1, "小强"), mate = TestApp.account(1, "小伟");
        me.put("school", school);
        mate.put("school", school);
        mate.put("sex", "男");
        mate.put("age", 9);
        ShakeInterestActivity a = open(me);
        // Picking the friend tab before shaking changes what the shake looks for: a classmate,
        // shown with name and age.
        a.findViewById(R.id.shake_friend).performClick();

        shake(a);
        assertEquals("小伟", text(a, R.id.name));
        assertEquals("9岁", text(a, R.id.age));
        assertEquals("没兴趣,继续摇一摇", text(a, R.id.prompt_first));
        a.findViewById(R.id.add_friend).performClick();
        TestApp.settle();
        assertEquals("发送请求成功,等待对方验证", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTeacherTabFindsATeacherToFollowAndUnfollow() {
        String school = "育才小学" + System.nanoTime();
        // The teacher account is created with 2 and the student with 1; both get the same unique
        // school.
        Map<String, Object> me = TestApp.account(1, "小兰"), teacher = TestApp.account(2, "周老师");
        me.put("school", school);
        teacher.put("school", school);
        ShakeInterestActivity a = open(me);
        a.findViewById(R.id.shake_teacher).performClick();

        shake(a);
        assertEquals("周老师", text(a, R.id.tp_tv_name));
        assertEquals("关注", text(a, R.id.shake_friend_attention));
        a.findViewById(R.id.shake_friend_attention).performClick();
        TestApp.settle();
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("取消关注", text(a, R.id.shake_friend_attention));
        // The focus row is keyed by the follower's userno and holds the followed teacher's id as
        // destUid; unfollowing deletes it, so find returns null.
        assertEquals(teacher.get("id"), TestApp.server().store.find("focus", "userno", me.get("userno")).get("destUid"));
        a.findViewById(R.id.shake_friend_attention).performClick();
        TestApp.settle();
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        assertNull(TestApp.server().store.find("focus", "userno", me.get("userno")));
        a.recreate(); // turned: the teacher's page comes back
        TestApp.settle();
    }

    @Test
    public void theLotteryStopsWhenTheDayIsUsedUp() {
        // One draw a day and five prizes: after one shake prompt_second reads 0 and the prize
        // count is 4; the second shake only changes the prompt and adds no draw row.
        Map<String, Object> lottery = lottery(1, "画笔", 5);
        Map<String, Object> me = TestApp.account(1, "小林");
        ShakeInterestActivity a = open(me);
        shake(a);
        assertEquals("0", text(a, R.id.prompt_second));
        shake(a);
        assertEquals("今天的抽奖剩余次数为0次", text(a, R.id.prompt_first));
        assertEquals(1, TestApp.server().store.findAll("draw", "shakeId", lottery.get("id")).size());

        // Switching to the friend tab and back reloads the lottery tab, which then shows the
        // used-up message, and a further shake still draws nothing.
        a.findViewById(R.id.shake_friend).performClick();
        a.findViewById(R.id.shake_lottery).performClick();
        TestApp.settle();
        assertEquals("今天的次数用完了", text(a, R.id.prompt_first));
        shake(a);
        assertEquals("今天的次数用完了", text(a, R.id.prompt_first));
        assertEquals(4, TestApp.server().store.find("prize", "shakeId", lottery.get("id")).get("count"));
    }
}
