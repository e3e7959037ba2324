/*
 * Lets the user pick contacts from the local contact list and returns the picks to the caller. Any
 * intent extras switch it to multi-select; with none it keeps at most one selection. The selectors
 * list mirrors the isSelect flags in datas in the order items were picked. Saving sends back
 * comma-joined uids and nicknames with RESULT_OK.
 */
package com.zenlelin.opp.im.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenlelin.opp.im.R;
import com.zenlelin.opp.im.activity.BasicActivity;
import com.zenlelin.opp.im.activity.contact.adapter.SelectorAdapter;
import com.zenlelin.opp.im.dto.SelectDto;
import com.zenlelin.opp.im.tool.ChartManager;
import com.zenlelin.opp.im.tool.chart.User;
import com.zenlelin.opp.im.utils.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactsSelectActivity extends BasicActivity implements View.OnClickListener {

    private ListView listview;
    private ImageView backBtn;
    private Button saveBtn;
    private List<SelectDto> datas;
    /**
     * Picked contacts in tap order; save() joins them in this order.
     */
    private List<SelectDto> selectors;
    private SelectorAdapter adapter;

    /**
     * Multi-select is on whenever the intent carries any extras at all, whatever their content.
     */
    private boolean isMulti = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_contacts_selector);
        datas = new ArrayList<SelectDto>();
        adapter = new SelectorAdapter(this.context,datas);
        this.selectors = new ArrayList<SelectDto>();
        this.initActivity();
        this.getContactList();
    }

    private void initActivity(){
        Bundle bundle = this.getIntent().getExtras();
        // The extras are only checked for presence. No keys are read.
        if(bundle != null) {
            this.isMulti = true;
        }

        listview = (ListView)this.findViewById(R.id.list);
        backBtn = (ImageView)this.findViewById(R.id.back_btn);
        this.saveBtn = (Button)this.findViewById(R.id.save);
        backBtn.setOnClickListener(this);
        this.saveBtn.setOnClickListener(this);

        listview.setAdapter(adapter);

        this.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In single mode every flag and the selection are cleared before the toggle, so
                // tapping the selected item again keeps it selected. The flag was reset to false,
                // so the item is added again and then set to true.
                if(!isMulti){
                    for(SelectDto dto : datas){
                        dto.isSelect = false;
                    }
                    selectors.clear();
                }
                // The add or remove is decided on the old flag, and the flag is flipped only
                // afterwards. This keeps selectors and isSelect in step.
                if(!datas.get(position).isSelect){
                    selectors.add(datas.get(position));
                }else{
                    selectors.remove(datas.get(position));
                }
                datas.get(position).isSelect = !datas.get(position).isSelect;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.back_btn){
            this.finish();
        }else if(view.getId() == R.id.save){
            this.save();
        }
    }

    private void getContactList() {
        Map<String, User> users = ChartManager.getInstance().getContactList();
        Iterator<Map.Entry<String, User>> iterator = users.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, User> entry = iterator.next();
            if (!entry.getKey().equals("item_new_friends") && !entry.getKey().equals("item_groups")) {
                SelectDto contact = new SelectDto();
                contact.hid = entry.getValue().getUsername();
                contact.nickName = entry.getValue().getNick();
                contact.avatar = entry.getValue().getAvatar();
                // The uid is turned into an int through StringUtil.toInt before it is sent back.
                contact.uid = StringUtil.toInt(entry.getValue().getUid());
                datas.add(contact);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Picks with uids 3 and 7 and nicknames "A" and "B" give uids "3,7" and nickname "A,B". With
     * nothing picked, both are empty strings and RESULT_OK is still returned.
     */
    private void save(){
        String uids = "";
        String nickname = "";
        int i = 0;
        for(SelectDto dto : selectors){
            if(i != 0){
                uids += ",";
                nickname += ",";
            }
            uids += dto.uid;
            nickname += dto.nickName;
            i++;
        }

        Intent intent = new Intent();
        intent.putExtra("uids", uids);
        intent.putExtra("nickname", nickname);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }
}
