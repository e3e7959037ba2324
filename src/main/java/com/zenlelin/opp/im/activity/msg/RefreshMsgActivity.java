package com.zenlelin.opp.im.activity.msg;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.nortebex.config.Config;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.zenlelin.opp.im.R;
import com.zenlelin.opp.im.activity.BasicActivity;
import com.zenlelin.opp.im.activity.msg.adapter.ThreadAdapter;
import com.zenlelin.opp.im.dialog.BaseListDialog;
import com.zenlelin.opp.im.dto.QueryDto;
import com.zenlelin.opp.im.tool.chart.User;
import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.utils.HttpServiceUtil;
import com.zenlelin.opp.im.utils.JsonResult;
import com.zenlelin.opp.im.utils.ToastTool;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the users behind the conversations passed in the "conversation" extra, newest last message
 * first. A tap opens the chat and a long press offers deleting the conversation.
 */
public class RefreshMsgActivity extends BasicActivity implements View.OnClickListener


{
	private String conversation;
	private ImageView backBtn;
	private ProgressBar loading;
	private ThreadAdapter adapter;
	private List<User> data;
	private ListView listview;
	private ThreadDialog dialog;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refresh_list);
		// The launching intent must carry extras containing "conversation".
		Bundle bundle=this.getIntent().getExtras();
		this.data=new ArrayList<User>();
		this.dialog = new ThreadDialog(this.context);
		this.conversation=bundle.getString("conversation");
		this.adapter = new ThreadAdapter(this, this.data);
		this.initActivity();
	}
	private void initActivity()
	{
		this.backBtn=(ImageView) this.findViewById(R.id.back_btn);
		this.backBtn.setOnClickListener(this);
		this.listview = (ListView) findViewById(R.id.list);
		loading = (ProgressBar) findViewById(R.id.loading);
		this.listview.setAdapter(adapter);
		this.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// 进入聊天页面
				User item = data.get(position);
				Bundle bundle = new Bundle();
				bundle.putLong("uid", item.getUid());
				bundle.putString("username", item.getUsername());
				bundle.putString("nickname", item.getNick());
				bundle.putString("avatar", item.getAvatar());
				// Uses the same extras keys as the chat launch in ThreadContactsFragment.
				bundle.putInt("chartType", 1);
				startActivity(bundle, ChartActivity.class);
			}
		});
		this.listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int index, long id) {
				final User item = data.get(index);
				dialog.setCall(new BaseListDialog.CallBack() {
					@Override
					public void callBack(int position, String key) {
						// Deletes the conversation, empties the list and reloads it. The reload
						// refills data only when the request answers.
						EMChatManager.getInstance().deleteConversation(item.getUsername(), false);
						data.clear();
						//更新消息UI
						loadUsersWithRecentChat();
						adapter.notifyDataSetChanged();
					}
				});
				dialog.show();
				return true;
			}
		});
		//更新消息UI
		this.loadUsersWithRecentChat();
		this.adapter.notifyDataSetChanged();
	}
	private void loadUsersWithRecentChat() {
		// A null or empty conversation string means no request is made and the list stays empty.
		if(this.conversation==null||"".equals(this.conversation))
		{
			return;
		}
		this.loading.setVisibility(View.VISIBLE);
		Map<String, Object> params=new HashMap<String,Object>();
		// The value is the comma-joined username list built by ThreadContactsFragment, with a
		// leading comma, e.g. ",u1,u2".
		params.put("hids", this.conversation);
		HttpServiceUtil.request(Config.newsPace + "/api/user/getMultiByHids",
				"post", params, new HttpServiceUtil.CallBack(){
			@Override
			public void callback(JsonResult result) {
				// The spinner is hidden first, whatever the status.
				loading.setVisibility(View.GONE);
				if(CheckUtil.checkStatusOk(result.status))
				{
					List<QueryDto> users = result.get(new TypeToken<List<QueryDto>>(){});  
					for(QueryDto dto:users)
					{
						// 已删除的会话不再列出
						if(EMChatManager.getInstance().getConversation(dto.hid).getLastMessage()==null)
							continue;
						User user = new User();
						user.setNick(dto.nickname);
						user.setAvatar(dto.headpic);
						// hid becomes the username, which the sort uses to look up each
						// conversation.
						user.setUsername(dto.hid);
						user.setUid(dto.uid);
						data.add(user);
					}
					//按最后一条消息的时间排序
					sortUserByLastChatTime(data);
					adapter.notifyDataSetChanged();
					
				}
				else
				{
					// Any non-ok status only shows a toast, and data is left unchanged.
					ToastTool.showToast(result.status, context);
				}
			}
		});
	}
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
			case R.id.back_btn:
				this.finish();
				break;
		}
	}
	
	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param contactList
	 */
	protected void sortUserByLastChatTime(List<User> contactList) {
		// Sorts newest first: 1 is returned when user2's last message is later. E.g. times 100 and
		// 200 put the 200 user first. Every user needs a conversation with a last message.
		Collections.sort(contactList, new Comparator<User>() {
			@Override
			public int compare(final User user1, final User user2) {
				EMConversation conversation1 = EMChatManager.getInstance().getConversation(user1.getUsername());
				EMConversation conversation2 = EMChatManager.getInstance().getConversation(user2.getUsername());
				EMMessage user2LastMessage = conversation2.getLastMessage();
				EMMessage user1LastMessage = conversation1.getLastMessage();
				if (user2LastMessage.getMsgTime() == user1LastMessage.getMsgTime()) {
					return 0;
				} else if (user2LastMessage.getMsgTime() > user1LastMessage.getMsgTime()) { return 1; }
				return -1;
			}
		});
	}
}
