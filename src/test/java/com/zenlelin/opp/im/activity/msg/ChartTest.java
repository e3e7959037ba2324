/*
 * Robolectric tests of the chat screen ChartActivity: sending text, an image and a voice clip to a
 * friend, reading them as that friend, and not sending blank text or too-short recordings. The
 * sender uses the screen's own controls. The reading side logs out, opens the message tab as the
 * friend, and checks the unread counts before and after opening the chat.
 */
package com.zenlelin.opp.im.activity.msg;

import static com.nortebex.TestApp.next;
import static com.zenlelin.opp.im.Chats.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.nortebex.TestApp;
import com.nortebex.ui.MainActivity;
import com.zenlelin.opp.im.R;
import com.zenlelin.opp.im.activity.contact.ContactsMainActivity;
import com.zenlelin.opp.im.widget.RecordWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChartTest {

    @Test
    public void sendsTextImageAndVoiceThatTheOtherAccountThenReads() throws Exception {
        Map<String, Object> me = TestApp.account(1, "小亮"), friend = TestApp.account(1, "周老师");
        befriend(friend, me);

        ContactsMainActivity contacts = contacts(me);
        // Position 1, because row 0 is the new-friends row.
        shadowOf((ListView) contacts.findViewById(R.id.list)).performItemClick(1);
        ChartActivity chat = next(contacts, ChartActivity.class);
        assertEquals("周老师", TestApp.text(chat, R.id.chart_title));

        ((EditText) chat.findViewById(R.id.chart_et_input)).setText("周老师好");
        chat.findViewById(R.id.chart_tv_send).performClick();
        TestApp.settle();

        chat.findViewById(R.id.chart_iv_image).performClick();
        // The image button starts a picker for a result; the test answers it with a file URI of a
        // generated image, as a gallery would.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        File photo = TestApp.image(new File(chat.getCacheDir(), "photo.jpg"));
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TestApp.settle();

        // chart_iv_mode switches the input to voice, which uses the chart_record widget.
        chat.findViewById(R.id.chart_iv_mode).performClick();
        RecordWidget record = (RecordWidget) chat.findViewById(R.id.chart_record);
        TestApp.record(record, record, 3, new byte[] { '#', '!', 'A', 'M', 'R' });
        ListView mine = (ListView) chat.findViewById(R.id.chart_list);
        // Three rows, one each for the text, the image and the voice, in the order sent.
        assertEquals(3, mine.getCount());
        assertEquals("周老师好", text(row(mine, 0), R.id.chart_item_text));

        logout();
        ActivityController<MainActivity> other = TestApp.main(friend, R.id.main_rb_message);
        TextView unread = (TextView) other.get().findViewById(com.nortebex.R.id.main_tv_unread);
        // The friend's tab badge counts all three messages as unread.
        assertEquals("3", unread.getText().toString());
        ListView threads = (ListView) other.get().findViewById(R.id.list);
        // Row 0 of the thread list is the temporary-chat entry, so the thread with me is row 1;
        // its preview is the last message sent, the voice, shown as [语音信息] (voice message).
        assertEquals("小亮", text(row(threads, 1), R.id.title));
        assertEquals("[语音信息]", text(row(threads, 1), R.id.content));
        assertEquals("3", text(row(threads, 1), R.id.count));
        // Paused before opening the chat, so that resuming at the end refreshes the tab as
        // returning from the chat would.
        other.pause();
        shadowOf(threads).performItemClick(1);
        ChartActivity read = next(other.get(), ChartActivity.class);
        ListView got = (ListView) read.findViewById(R.id.chart_list);
        assertEquals("周老师好", text(row(got, 0), R.id.chart_item_text));
        assertEquals(View.VISIBLE, row(got, 1).findViewById(R.id.chart_item_image).getVisibility());
        assertEquals(View.VISIBLE, row(got, 2).findViewById(R.id.chart_item_voice).getVisibility());
        // A voice row hides its text view.
        assertNull(text(row(got, 2), R.id.chart_item_text));

        other.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After the thread was read, the tab's badge is GONE and the thread's count is hidden.
        assertEquals(View.GONE, unread.getVisibility());
        assertNull(text(row(threads, 1), R.id.count));
    }

    @Test
    public void emptyTextAndTooShortVoiceAreNotSent() throws Exception {
        Map<String, Object> me = TestApp.account(1, "小亮"), friend = TestApp.account(1, "周老师");
        TestApp.login(me);
        // Opened with the extras the chat screen reads: uid, username as the friend's chat id,
        // nickname and chartType 1.
        ChartActivity chat = Robolectric.buildActivity(ChartActivity.class, new Intent().putExtra("uid", 1L)
                .putExtra("username", (String) friend.get("hid")).putExtra("nickname", "周老师").putExtra("chartType", 1)).setup().get();
        ((EditText) chat.findViewById(R.id.chart_et_input)).setText("   ");
        // The input holds only spaces, so this send must add nothing.
        chat.findViewById(R.id.chart_tv_send).performClick();
        chat.findViewById(R.id.chart_iv_mode).performClick();
        RecordWidget record = (RecordWidget) chat.findViewById(R.id.chart_record);
        // Down and up are sent one right after the other, so the press is too short and must give
        // the 录音时间太短 (recording too short) toast.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        TestApp.settle();
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) chat.findViewById(R.id.chart_list)).getCount());
        // The chat service's conversation is checked as well as the list: nothing reached it.
        assertEquals(0, EMChatManager.getInstance().getConversation((String) friend.get("hid")).getMsgCount());
    }
}
