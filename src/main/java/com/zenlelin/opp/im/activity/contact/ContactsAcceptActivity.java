/*
 * Shows the pending friend invitations for the logged-in user. On creation it clears the unread
 * badge on the new-friends entry, reads the stored invite messages for the UID in preferences, and
 * then fetches the senders' profiles in one POST. Only after that request succeeds is the adapter
 * given the profile map and attached to the list, so rows are first drawn with names and avatars
 * already known. The loading dialog spans the network call, and show() and dismiss() expose it to
 * other code.
 */
package com.zenlelin.opp.im.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenlelin.opp.im.utils.ContantsUtil;
import com.zenlelin.opp.im.R;
import com.zenlelin.opp.im.activity.BasicActivity;
import com.zenlelin.opp.im.activity.contact.adapter.AcceptAdapter;
import com.zenlelin.opp.im.dialog.DialogLoading;
import com.zenlelin.opp.im.dto.QueryDto;
import com.zenlelin.opp.im.tool.ChartManager;
import com.zenlelin.opp.im.tool.chart.InviteMessage;
import com.zenlelin.opp.im.tool.chart.InviteMessgeDao;
import com.zenlelin.opp.im.tool.chart.User;
import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.utils.HttpServiceUtil;
import com.zenlelin.opp.im.utils.JsonResult;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsAcceptActivity extends BasicActivity implements View.OnClickListener {

    private ListView listView;
    private ImageView backBtn;
    private DialogLoading loading;
    private List<InviteMessage> msgs;
    /**
     * Sender profiles keyed by hid, filled from the server response and handed to the adapter.
     */
    private Map<String,QueryDto> userInfos;
    private AcceptAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_accept);
        this.loading = new DialogLoading(this.context);
        this.userInfos = new HashMap<String,QueryDto>();
        this.initActivity();
    }

    private void initActivity(){
        this.backBtn = (ImageView)this.findViewById(R.id.back_btn);
        this.listView = (ListView)this.findViewById(R.id.list);
        this.backBtn.setOnClickListener(this);

        // Resets the new-friends entry's unread count and raises
        // ContactsMainActivity.updateContacts, so that screen rebuilds its list in its next
        // onResume.
        User user = ChartManager.getInstance().getKey("item_new_friends");
        if (user.getUnreadMsgCount() > 0) {
            user.setUnreadMsgCount(0);
            ChartManager.getInstance().update(user);
            ContactsMainActivity.updateContacts = true;
        }

        InviteMessgeDao dao = new InviteMessgeDao(this);
        Integer uid = this.preference.getInt("UID");
        msgs = dao.getMessagesList(uid);
        adapter = new AcceptAdapter(context, msgs);

        this.loadUserInfo(msgs);

    }

    /**
     * Builds a comma-separated list of sender ids in message order. For senders "a", "b" and "c"
     * this gives "a,b,c". With no messages the string stays empty and the request is still sent.
     */
    private void loadUserInfo(List<InviteMessage> msgs){
        loading.show();
        String ids = "";
        int i = 0;
        for(InviteMessage message :msgs){
            if(i != 0) {
                ids += ",";
            }
            ids += message.getFrom();
            i++;
        }
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("hids", ids);
        final String url = ContantsUtil.HOST + "/api/user/getMultiByHids";
        HttpServiceUtil.request(url, "post", params, new HttpServiceUtil.CallBack() {
            @Override
            public void callback(JsonResult result) {
                loading.dismiss();
                // On a non-OK status the dialog is dismissed but no adapter is ever set, so the
                // list stays blank.
                if(CheckUtil.checkStatusOk(result.status)){
                    List<QueryDto> senders = result.get(new TypeToken<List<QueryDto>>() {});
                    // A null list leaves the map empty, and the adapter is still attached so the
                    // invitations show without profile data.
                    if(senders != null) {
                        for(QueryDto dto : senders){
                            userInfos.put(dto.hid, dto);
                        }
                    }
                    adapter.setMaps(userInfos);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if(vid == R.id.back_btn){
            finish();
        }else if(vid == R.id.user_name){
            Intent intent = new Intent(this.context, ContactsInquiryActivity.class);
            this.startActivity(intent);
            overridePendingTransition(R.anim.scalein, R.anim.anim_null);
        }
    }

    public void show(){
        this.loading.show();
    }

    public void dismiss(){
        this.loading.dismiss();
    }
}
