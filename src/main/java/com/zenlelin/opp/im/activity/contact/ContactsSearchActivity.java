/*
 * Searches the cached contacts by substring as the user types. onCreate copies the contacts from
 * ChartManager, skipping two entry keys, and builds a parallel list of lowercase search keys. Each
 * text change rebuilds datas, the list the adapter shows, from the contacts whose key contains the
 * query. Tapping a result opens ChartActivity with that contact's details.
 */
package com.zenlelin.opp.im.activity.contact;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.util.HanziToPinyin;
import com.zenlelin.opp.im.R;
import com.zenlelin.opp.im.activity.BasicActivity;
import com.zenlelin.opp.im.activity.contact.adapter.QueryLocationAdapter;
import com.zenlelin.opp.im.activity.msg.ChartActivity;
import com.zenlelin.opp.im.tool.ChartManager;
import com.zenlelin.opp.im.tool.chart.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 本地联系人搜索：输入时按昵称或拼音（全拼、首字母）过滤已缓存的联系人，点击进入聊天
 */
public class ContactsSearchActivity extends BasicActivity implements View.OnClickListener {

    private EditText input;
    private ListView listView;
    /**
     * Filled once in onCreate; later changes to the contact map do not reach this screen.
     */
    private List<User> contacts = new ArrayList<User>();
    /** 与 contacts 一一对应：小写的 昵称\n全拼\n首字母 */
    private List<String> keys = new ArrayList<String>();
    /**
     * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
     */
    private List<User> datas = new ArrayList<User>();
    private QueryLocationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_search);
        findViewById(R.id.back).setOnClickListener(this);
        input = (EditText) findViewById(R.id.search_et_input);
        listView = (ListView) findViewById(R.id.search_list);
        adapter = new QueryLocationAdapter(context, datas);
        listView.setAdapter(adapter);

        Map<String, User> users = ChartManager.getInstance().getContactList();
        if (users != null) {
            for (Map.Entry<String, User> entry : users.entrySet()) {
                // Entries under these two keys are left out of both lists, which keeps contacts
                // and keys aligned by index.
                if (!entry.getKey().equals("item_new_friends") && !entry.getKey().equals("item_groups")) {
                    contacts.add(entry.getValue());
                    keys.add(searchKey(entry.getValue().getNick()));
                }
            }
        }

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit; lowercasing the query matches the lowercase keys.
                search(s.toString().trim().toLowerCase());
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // datas is the adapter's own list, so the clicked position indexes it directly.
                User item = datas.get(position);
                Bundle bundle = new Bundle();
                bundle.putLong("uid", item.getUid());
                bundle.putString("username", item.getUsername());
                bundle.putString("nickname", item.getNick());
                bundle.putString("avatar", item.getAvatar());
                // ChartActivity reads username, avatar and nickname from this bundle.
                bundle.putInt("chartType", 1);
                startActivity(bundle, ChartActivity.class);
            }
        });
    }

    /**
     * Example: if the tokens for a two-character name give ZHANG and SAN, the key is the name,
     * zhangsan and zs on three lines, so zhang, gsa or zs all match. The line breaks keep a query
     * without one from matching across two parts. A null nick gives an empty key, which no
     * non-empty query matches.
     */
    private String searchKey(String nick) {
        if (nick == null) {
            return "";
        }
        StringBuilder full = new StringBuilder(), initials = new StringBuilder();
        for (HanziToPinyin.Token token : HanziToPinyin.getInstance().get(nick)) {
            full.append(token.target);
            initials.append(token.target.charAt(0));
        }
        return (nick + "\n" + full + "\n" + initials).toLowerCase();
    }

    private void search(String query) {
        datas.clear();
        // An empty query leaves the result list empty rather than showing every contact.
        if (query.length() > 0) {
            for (int i = 0; i < contacts.size(); i++) {
                if (keys.get(i).contains(query)) {
                    datas.add(contacts.get(i));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            this.finish();
        }
    }
}
