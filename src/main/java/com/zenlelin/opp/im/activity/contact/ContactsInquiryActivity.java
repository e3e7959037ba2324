/*
 * Searches users by name against the server and lists the matches. Typing is debounced through a
 * Handler: each edit cancels any pending message 1 and schedules a new one a second later. When
 * that message fires, the current text is queried, so only a pause in typing sends a request. The
 * search button queries at once. Results replace the shared datas list, which the QueryAdapter
 * reads.
 */
package com.zenlelin.opp.im.activity.contact;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenlelin.opp.im.utils.ContantsUtil;
import com.zenlelin.opp.im.R;
import com.zenlelin.opp.im.activity.BasicActivity;
import com.zenlelin.opp.im.activity.contact.adapter.QueryAdapter;
import com.zenlelin.opp.im.dto.QueryDto;
import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.utils.HttpServiceUtil;
import com.zenlelin.opp.im.utils.JsonResult;
import com.zenlelin.opp.im.utils.ToastTool;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsInquiryActivity extends BasicActivity implements View.OnClickListener{

    private EditText name;
    private ImageView search,back;
    private ListView listView;
    /**
     * Backing list owned by the adapter; it is cleared and refilled in place so the adapter keeps
     * the same reference.
     */
    private List<QueryDto> datas;
    private QueryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friends_layout);
        this.initViews();
        this.initActivity();
    }

    private void initViews() {
        this.back = (ImageView) this.findViewById(R.id.back);
        this.name = (EditText) this.findViewById(R.id.user_name);
        this.search = (ImageView) this.findViewById(R.id.search);
        this.listView = (ListView)this.findViewById(R.id.search_friends_list);
    }

    private void initActivity() {
        this.name.requestFocus();
        this.back.setOnClickListener(this);
        this.search.setOnClickListener(this);

        this.datas = new ArrayList<QueryDto>();
        this.adapter = new QueryAdapter(context, datas, preference);
        this.listView.setAdapter(this.adapter);

        this.name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // For example, typing "abc" quickly sends one query for "abc" a second after the
                // last key, not three queries. Clearing the field empties the results at once,
                // with no request.
                if(!CheckUtil.isNull(s)){
                    handle.removeMessages(1);
                    handle.sendEmptyMessageDelayed(1, 1000);
                }else{
                    datas.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Blank input sends nothing. Every callback clears the previous results before looking at the
     * status.
     */
    private void query(String data){
        if(!CheckUtil.isNull(data)) {
            Map<String,Object> params = new HashMap<String,Object>();
            params.put("name",data);
            final String url = ContantsUtil.HOST + "/api/user/search";
            HttpServiceUtil.request(url, "post", params, new HttpServiceUtil.CallBack() {
                @Override
                public void callback(JsonResult result) {
                    datas.clear();
                    if(CheckUtil.checkStatusOk(result.status)){
                        List<QueryDto> data = result.get(new TypeToken<List<QueryDto>>() {});
                        if(data != null){
                            datas.addAll(data);
                        }
                        adapter.notifyDataSetChanged();
                        // A missing list in an OK response is treated as no match and shows the
                        // "no such user" toast.
                        if(data == null){
                            Toast.makeText(context, "无此用户", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // Non-OK statuses are turned into a message by ToastTool.
                        ToastTool.showToast(result.status,context);
                    }
                }
            });

        }
    }

    // 输入停止一秒后再查询
    private Handler handle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Reads the field's text when the message fires, not the text that scheduled it.
            query(name.getText()+"");
        }
    };

    @Override
	protected void onResume() {
		super.onResume();
	}

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.back) {
            this.finish();
        }else if (v.getId() ==R.id.search) {
            // The search button skips the one-second delay.
            query(name.getText()+"");
        }
    }
}
