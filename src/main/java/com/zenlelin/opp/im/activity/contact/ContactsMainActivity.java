/*
 * Main contact list screen. It shows the local contacts from ChartManager sorted by pinyin, with
 * the new-friends pseudo entry pinned at the top. A letter SideBar jumps to sections, a tap opens
 * a one-to-one chat or the invitations screen, and a long press asks before deleting a contact.
 * Deletion runs on a worker thread: it removes the contact from the EaseMob chat service and then
 * calls the friend-removal API. Every UI change is posted back with runOnUiThread. The static
 * updateContacts flag lets other screens ask for a rebuild the next time this one resumes.
 */
package com.zenlelin.opp.im.activity.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelin.opp.im.utils.ContantsUtil;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.zenlelin.opp.im.R;
import com.zenlelin.opp.im.activity.BasicActivity;
import com.zenlelin.opp.im.activity.contact.adapter.ContactsAdapter;
import com.zenlelin.opp.im.activity.msg.ChartActivity;
import com.zenlelin.opp.im.dialog.AlertDialog;
import com.zenlelin.opp.im.dialog.DialogLoading;
import com.zenlelin.opp.im.tool.ChartManager;
import com.zenlelin.opp.im.tool.chart.User;
import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.utils.HttpServiceUtil;
import com.zenlelin.opp.im.utils.JsonResult;
import com.zenlelin.opp.im.utils.ThreadUtil;
import com.zenlelin.opp.im.utils.ToastTool;
import com.zenlelin.opp.im.widget.slidebar.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactsMainActivity extends BasicActivity implements View.OnClickListener {

    private ImageButton back,addContacts;
    private TextView searchName,dialog;
    private SideBar sideBar;
    private ListView contactsList;
    private List<User> datas;
    private ContactsAdapter adapter;
    /**
     * Set to true by other screens, such as ContactsAcceptActivity after clearing unread invites.
     * It is read and reset in onResume.
     */
    public static boolean updateContacts = false;
    private DialogLoading dialogLoading;
    private boolean isCreate = false;
    private AlertDialog alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragments_new_contacts);
        this.dialogLoading = new DialogLoading(this.context);
        datas = new ArrayList<User>();
        adapter = new ContactsAdapter(context,datas);
        this.initActivity();
    }

    private void initActivity(){
        back = (ImageButton)this.findViewById(R.id.back);
        addContacts = (ImageButton)this.findViewById(R.id.add_contacts);
        this.contactsList = (ListView)this.findViewById(R.id.list);
        this.sideBar = (SideBar)this.findViewById(R.id.sidrbar);
        this.dialog = (TextView)this.findViewById(R.id.dialog);
        this.searchName = (TextView)this.findViewById(R.id.user_name);

        back.setOnClickListener(this);
        addContacts.setOnClickListener(this);
        searchName.setOnClickListener(this);
        this.contactsList.setAdapter(adapter);

        sideBar.setTextView(dialog);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter returns -1 when no contact starts with the touched letter, and then
                // the list stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    contactsList.setSelection(position);
                }
            }
        });

        this.contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index straight into datas. Position 0 is always the new-friends entry
                // added by getContactList.
                User item = datas.get(position);
                // The groups entry is matched here but does nothing. getContactList never adds it,
                // so it cannot be tapped anyway.
                if("item_new_friends".equals(item.getUsername())){
                    startActivity(null,ContactsAcceptActivity.class);
                }else if ("item_groups".equals(item.getUsername())) {
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putLong("uid", item.getUid());
                    bundle.putString("username", item.getUsername());
                    bundle.putString("nickname", item.getNick());
                    bundle.putString("avatar", item.getAvatar());
                    // chartType 1 marks a one-to-one chat for ChartActivity.
                    bundle.putInt("chartType",1);
                    startActivity(bundle,ChartActivity.class);
                }
            }
        });

        this.contactsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                User item = datas.get(position);
                // 点击的不是新朋友和群组项，则弹出删除提示框
                if (!"item_new_friends".equals(item.getUsername()) && !"item_groups".equals(item.getUsername())) {
                    removeContacts(item);
                }
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });

        // initActivity runs only from onCreate, so the data is loaded once per instance.
        if(!this.isCreate){
            this.initData();
            this.isCreate = true;
        }
    }

    private void initData() {
        this.getContactList();
        this.adapter.notifyDataSetChanged();
    }

    private void removeContacts(final User user){

        this.alert = new AlertDialog(context,"你确定要删除该好友吗？");
        this.alert.setCallBack(new AlertDialog.CallBack() {
            @Override
            public void callBack() {
                // The work runs off the UI thread because deleteContact and HttpServiceUtil.post
                // both block until they finish.
                ThreadUtil.thread(new ThreadUtil.CallBack() {
                    @Override
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialogLoading.show();
                                }
                            });

                            // A contact without a username or uid is removed only locally. No
                            // server call is made.
                            if(CheckUtil.isNull(user.getUsername()) || CheckUtil.isNull(user.getUid())){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialogLoading.dismiss();
                                        ChartManager.getInstance().removeContactList(user.getUsername());
                                        datas.remove(user);
                                        adapter.notifyDataSetChanged();                         //删除本地
                                    }
                                });
                            }else{
                                // The chat-service contact is deleted first. If that throws
                                // EaseMobException, the friend API is never called and the failure
                                // toast is shown.
                                EMContactManager.getInstance().deleteContact(user.getUsername());

                                Map<String,Object> params = new HashMap<String,Object>();
                                params.put("destUid", user.getUid());
                                String result = HttpServiceUtil.post(ContantsUtil.HOST + "/api/friend/remove", params);
                                final JsonResult jsonResult = JsonResult.fromString(result);
                                // The local list and ChartManager are changed only when the friend
                                // API returns an OK status.
                                if(CheckUtil.checkStatusOk(jsonResult.status)){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialogLoading.dismiss();
                                            ChartManager.getInstance().removeContactList(user.getUsername());
                                            Toast.makeText(context, "联系人删除成功", Toast.LENGTH_SHORT).show();
                                            datas.remove(user);
                                            adapter.notifyDataSetChanged();                         //删除本地
                                        }
                                    });
                                }else{
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialogLoading.dismiss();
                                            ToastTool.showToast(jsonResult.status, context);
                                        }
                                    });
                                }
                            }
                        } catch (final EaseMobException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialogLoading.dismiss();
                                    Toast.makeText(context, "联系人删除失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void cancel() {

            }
        });

        this.alert.show();
    }

    @Override
	protected void onResume() {
		super.onResume();
        // Rebuilds the list only when another screen raised the flag, then lowers it so later
        // resumes skip the work.
        if(updateContacts){
            this.getContactList();
            updateContacts = false;
        }
	}

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.back) {
            this.finish();
        }else if (v.getId()== R.id.add_contacts) {
            this.startActivity(null,ContactsInquiryActivity.class);
        }else if (v.getId() ==R.id.user_name) {
            this.startActivity(null,ContactsSearchActivity.class);
        }
    }

    /**
     * Rebuilds datas from ChartManager's contact map. It leaves out the two pseudo entries, sorts
     * the rest, and then puts the new-friends entry back at index 0.
     */
    private void getContactList() {
        datas.clear();
        Map<String, User> users = ChartManager.getInstance().getContactList();

        Iterator<Map.Entry<String, User>> iterator = users.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, User> entry = iterator.next();
            if (!entry.getKey().equals("item_new_friends") && !entry.getKey().equals("item_groups")) {
                datas.add(entry.getValue());
            }
        }
        Collections.sort(datas, new Comparator<User>() {
            @Override
            public int compare(User lhs, User rhs) {
                if(rhs.getPingYing() != null && lhs.getPingYing() != null) {
                    return lhs.getPingYing().compareTo(rhs.getPingYing());
                }else{
                    // Contacts with no pinyin sort last. Comparing null with "li" gives 1,
                    // comparing "li" with null gives -1, and two nulls compare equal.
                    return lhs.getPingYing() == null ? (rhs.getPingYing() == null ? 0 : 1) : -1;
                }
            }
        });
        datas.add(0, users.get("item_new_friends"));
        adapter.notifyDataSetChanged();
    }
}
