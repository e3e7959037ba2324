/*
 * Helpers with which a test acts as other accounts on the chat service and drives the app's
 * screens. chatLogin blocks until the login callback runs. befriend and say call it first, so
 * whichever account they sign in last stays signed in to the chat service afterwards. befriend
 * also writes the friendship to the test server's store, and say waits for its send to end and for
 * the clock to move on. The UI helpers lay list rows out before reading them, and they read hidden
 * text views as null.
 */
package com.zenlelin.opp.im;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.nortebex.TestApp;
import com.nortebex.server.ChatApi;
import com.nortebex.ui.MainActivity;
import com.nortebex.ui.setting.SettingActivity;
import com.zenlelin.opp.im.activity.contact.ContactsMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** What other accounts do on their own devices (chat service sign-in, requests, messages), and list helpers. */
public class Chats {
    /** The contacts screen, opened from the message tab of the account's main screen. */
    public static ContactsMainActivity contacts(Map<String, Object> me) {
        MainActivity main = TestApp.main(me, R.id.main_rb_message).get();
        // The address_book button on the message tab opens the contacts screen, which next then
        // takes as the activity started from main.
        main.findViewById(R.id.address_book).performClick();
        return TestApp.next(main, ContactsMainActivity.class);
    }

    /** Signs the account in to the chat service alone and waits for the answer. */
    public static void chatLogin(Map<String, Object> user) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // The chat-service id and password come from the account map's hid and hpass entries; each
        // must be a String or the cast throws.
        EMChatManager.getInstance().login((String) user.get("hid"), (String) user.get("hpass"), latch(done));
        // await has no timeout, so it returns only once either callback in latch has run.
        done.await();
    }

    /**
     * Releases the latch on success and on error alike, so callers learn only that the call has
     * ended, not whether it worked; progress reports are ignored.
     */
    private static EMCallBack latch(final CountDownLatch done) {
        return new EMCallBack() {
            public void onSuccess() {
                done.countDown();
            }

            public void onError(int code, String message) {
                done.countDown();
            }

            public void onProgress(int progress, String status) {
            }
        };
    }

    /** Makes the accounts friends as a request and its acceptance would: in the chat service and on the server. */
    public static void befriend(Map<String, Object> a, Map<String, Object> b) throws Exception {
        chatLogin(a);
        // Runs while a is signed in, so the request goes from a to b; a's userno is passed as the
        // request's second argument.
        EMContactManager.getInstance().addContact((String) b.get("hid"), String.valueOf(a.get("userno")));
        // b must be signed in before accepting, because acceptInvitation acts for the account that
        // is signed in now.
        chatLogin(b);
        EMChatManager.getInstance().acceptInvitation((String) a.get("hid"));
        // Also writes the friendship to the test server's store, which ContactsTest checks through
        // ChatApi.friend.
        ChatApi.befriend(TestApp.server().store, a, b);
    }

    /** from sends to a text message. */
    public static void say(Map<String, Object> from, Map<String, Object> to, String text) throws Exception {
        chatLogin(from);
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody(text));
        message.setReceipt((String) to.get("hid"));
        CountDownLatch done = new CountDownLatch(1);
        EMChatManager.getInstance().sendMessage(message, latch(done));
        done.await();
        // ChatListTest's newest-first order depends on this: without the wait, messages sent
        // within one millisecond would get the same time.
        for (long sent = System.currentTimeMillis(); System.currentTimeMillis() == sent; ) // the next message gets a later time
            Thread.sleep(1);
    }

    /** Logs out through the settings screen, so that another account can log in. */
    public static void logout() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // These ids come from com.nortebex.R, not from this package's R that the other helpers
        // use.
        setting.findViewById(com.nortebex.R.id.setting_tv_out).performClick();
        // Confirms in the dialog that the logout click opened; getLatestDialog gives null when no
        // dialog was shown, and the call would then throw.
        ShadowDialog.getLatestDialog().findViewById(com.nortebex.R.id.dialog_tv_sure).performClick();
    }

    /** The list's row at position, laid out. */
    public static View row(ListView list, int position) {
        // The list's children are not laid out in these tests until populateItems runs; before
        // that, getChildAt gives null.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /**
     * Text of the view with this id in the row, or null unless it is VISIBLE, so INVISIBLE and
     * GONE both read as null and a test can assert a hidden badge or header with assertNull.
     */
    public static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** Clicks the view showing text in the dialog shown last. */
    public static void clickInDialog(String text) {
        TestApp.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Long-presses the row; true when the press was consumed, so no click follows. */
    public static boolean longPress(ListView list, int position) {
        // Calls the long-click listener directly instead of sending a touch, with position used as
        // both position and id; this throws if the list has no long-click listener.
        return list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
    }
}
