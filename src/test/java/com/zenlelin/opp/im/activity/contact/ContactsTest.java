/*
 * Robolectric tests of the contacts screens: the friend list with its pinyin section headers,
 * teacher mark and request badge, deleting a friend, searching contacts and picking a recipient
 * for a post. Each test makes accounts friends of the account under test through Chats.befriend,
 * then opens the screen as that account and reads rows with Chats.row and text. In every list
 * checked here, row 0 is the 新朋友 (new friends) entry, so friends start at position 1.
 */
package com.zenlelin.opp.im.activity.contact;

import static com.nortebex.TestApp.next;
import static com.zenlelin.opp.im.Chats.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMContactManager;
import com.nortebex.TestApp;
import com.nortebex.server.ChatApi;
import com.nortebex.ui.home.HomePublicActivity;
import com.zenlelin.opp.im.R;
import com.zenlelin.opp.im.activity.contact.adapter.ContactsAdapter;
import com.zenlelin.opp.im.activity.msg.ChartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Test
    public void contactsAreListedByPinyinLetterAndAFriendIsDeleted() throws Exception {
        Map<String, Object> me = TestApp.account(1, "小芳"), wang = TestApp.account(1, "王五");
        // Friends are added in Z, W, L order so the L, W, Z order of the list shows that it sorts
        // by pinyin initial, not by when each friend was added.
        befriend(TestApp.account(2, "张三"), me);
        befriend(wang, me);
        befriend(TestApp.account(1, "李四"), me);

        ContactsMainActivity contacts = contacts(me);
        ListView list = (ListView) contacts.findViewById(R.id.list);
        // Three friends plus the new-friends row.
        assertEquals(4, list.getCount());
        assertEquals("新朋友", text(row(list, 0), R.id.applicant_name));
        String[][] rows = { { "李四", "L" }, { "王五", "W" }, { "张三", "Z" } };
        for (int i = 0; i < 3; i++) {
            assertEquals(rows[i][0], text(row(list, i + 1), R.id.applicant_name));
            assertEquals(rows[i][1], text(row(list, i + 1), R.id.catalog));
        }
        // Row 3 is the friend made with account kind 2, the only one that shows the 老师 (teacher)
        // mark.
        assertEquals("老师", text(row(list, 3), R.id.teacher_mark));

        // Position 2 is the W friend, wang; once the delete is confirmed, wang must be gone from
        // the list, from the server store and from the chat service's contacts.
        longPress(list, 2);
        clickInDialog("确定");
        TestApp.settle();
        // The toast reads "contact deleted successfully".
        assertEquals("联系人删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getCount());
        assertNull(ChatApi.friend(TestApp.server().store, me, wang));
        assertFalse(EMContactManager.getInstance().getContactUserNames().contains(wang.get("hid")));
        contacts.finish();
        // A new contacts screen must also have 3 rows, so the deletion lasts beyond this screen's
        // adapter; the Z friend moves up to position 2.
        ListView again = (ListView) Robolectric.buildActivity(ContactsMainActivity.class).setup().get().findViewById(R.id.list);
        assertEquals(3, again.getCount());
        assertEquals("张三", text(row(again, 2), R.id.applicant_name));
    }

    @Test
    public void contactsOfOneLetterShareOneHeaderNamelessOnesComeLastAndRecycledRowsKeepNoBadge() throws Exception {
        Map<String, Object> me = TestApp.account(1, "小林");
        befriend(TestApp.account(1, "张三"), me);
        // A friend with no name, which is expected last, under the # header.
        befriend(TestApp.account(1, null), me);
        befriend(TestApp.account(1, "李四"), me);
        befriend(TestApp.account(1, "刘洋"), me);
        // A non-friend sends a request to me while signed in to the chat service; it gives the
        // new-friends row a badge of 1.
        chatLogin(TestApp.account(1, "吴刚"));
        EMContactManager.getInstance().addContact((String) me.get("hid"), "1");

        ListView list = (ListView) contacts(me).findViewById(R.id.list);
        // Expected headers for rows 1 to 4: both L friends share one header, so the second one's
        // catalog is hidden (null), then Z, then # for the friend with no name.
        String[] letters = { "L", null, "Z", "#" };
        for (int i = 0; i < 4; i++)
            assertEquals(letters[i], text(row(list, i + 1), R.id.catalog));
        ContactsAdapter adapter = (ContactsAdapter) list.getAdapter();
        // A view built new by the adapter for position 2 also hides the header, so getView decides
        // this by position and not from a reused view.
        assertNull(text(adapter.getView(2, null, list), R.id.catalog));
        // '#' widens to long here, so the section that getSectionForPosition returns for the
        // nameless friend must be the char code of '#'.
        assertEquals('#', adapter.getSectionForPosition(4));
        assertEquals("1", text(row(list, 0), R.id.msg_count));
        // Row 0's view, which shows the badge, is given as the convertView for position 1; the
        // adapter must hide msg_count again, or a reused friend row would show the request count.
        assertNull(text(adapter.getView(1, row(list, 0), list), R.id.msg_count));
    }

    @Test
    public void searchFindsContactsByNameOrPinyinAndOpensTheChat() throws Exception {
        Map<String, Object> me = TestApp.account(1, "小东"), zhang = TestApp.account(1, "张三");
        befriend(zhang, me);
        befriend(TestApp.account(1, "张小明"), me);
        befriend(TestApp.account(1, "李四"), me);

        ContactsMainActivity contacts = contacts(me);
        // Clicking the user_name view on the contacts screen opens the search screen.
        contacts.findViewById(R.id.user_name).performClick();
        ContactsSearchActivity search = next(contacts, ContactsSearchActivity.class);
        EditText input = (EditText) search.findViewById(R.id.search_et_input);
        ListView found = (ListView) search.findViewById(R.id.search_list);
        // The search runs as the text changes, with no button: 张 matches the two friends whose
        // names begin with it.
        input.setText("张");
        assertEquals(2, found.getCount());
        // Both matches fall under the same letter, so the second row shows no header.
        assertNull(text(row(found, 1), R.id.catalog));
        // "zs" matches by pinyin initials, so only the friend whose initials are z and s remains.
        input.setText("zs");
        assertEquals(1, found.getCount());
        assertEquals("张三", text(row(found, 0), R.id.applicant_name));
        shadowOf(found).performItemClick(0);
        // Clicking a result starts ChartActivity with the friend's chat id in the username extra.
        Intent chat = shadowOf(search).getNextStartedActivity();
        assertEquals(ChartActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(zhang.get("hid"), chat.getStringExtra("username"));
    }

    @Test
    public void publishingPicksARecipientFromTheContacts() throws Exception {
        Map<String, Object> me = TestApp.account(2, "陈老师"), li = TestApp.account(1, "李四");
        befriend(TestApp.account(1, "张三"), me);
        befriend(li, me);
        TestApp.login(me);

        HomePublicActivity publish = Robolectric.buildActivity(HomePublicActivity.class,
                new Intent().putExtra("from", 0)).setup().get();
        // With "from" set to 0, the publish screen first starts a picker for a result; cancelling
        // it leaves the screen open so a recipient can be chosen.
        ShadowActivity.IntentForResult album = shadowOf(publish).getNextStartedActivityForResult();
        shadowOf(publish).receiveResult(album.intent, Activity.RESULT_CANCELED, null);
        publish.findViewById(com.nortebex.R.id.pubic_rl_send).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        // The selection screen is built here from the intent that the publish screen asked to
        // start.
        ContactsSelectActivity select = Robolectric.buildActivity(ContactsSelectActivity.class, pick.intent).setup().get();
        ListView list = (ListView) select.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        // The test does not fix the order of the two friends, so it looks for the row that holds
        // the wanted one.
        int at = "李四".equals(text(row(list, 0), R.id.name)) ? 0 : 1;
        // The other row is clicked first and the wanted one last; the result holds only the last
        // one's uid, so a new pick replaces the earlier one.
        shadowOf(list).performItemClick(1 - at);
        shadowOf(list).performItemClick(at);
        select.findViewById(R.id.save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        // The uids extra carries the uid as a String.
        assertEquals(String.valueOf(li.get("uid")), result.getStringExtra("uids"));
        // Passing the result back must make the publish screen show the recipient's name.
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, result);
        assertEquals("李四", TestApp.text(publish, com.nortebex.R.id.pubic_tv_send));
    }
}
