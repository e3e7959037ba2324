package com.zenlelin.opp.im.activity.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.zenlelin.opp.im.BaseMainActivity;
import com.zenlelin.opp.im.R;
import com.zenlelin.opp.im.activity.NotifyBaseFragment;
import com.zenlelin.opp.im.activity.contact.ContactsMainActivity;
import com.zenlelin.opp.im.activity.msg.adapter.ThreadAdapter;
import com.zenlelin.opp.im.dialog.BaseListDialog;
import com.zenlelin.opp.im.tool.ChartManager;
import com.zenlelin.opp.im.tool.chart.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Recent-chat list. Row 0 is always the synthetic "item_refresh_friends" entry, which stands for
 * conversations with no cached User. The rest are known users sorted by last message time.
 */
public class ThreadContactsFragment extends NotifyBaseFragment implements View.OnClickListener {
	
	
	/**
	 * Comma-prefixed usernames of conversations with no cached User, e.g. ",a,b". Passed to
	 * RefreshMsgActivity on a tap of row 0.
	 */
	private String freshData="";
	private BaseMainActivity activity;
	private ThreadAdapter adapter;
	private List<User> data;
	private ListView listview;
	private ImageView addressBook;
	private ImageView contactPoint;
	
	private ThreadDialog dialog; 
	
	//是否被创建
	private boolean isCreate = false;
	
	public static ThreadContactsFragment getInstance() {
		return new ThreadContactsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = (BaseMainActivity) this.getActivity();
		this.data = new ArrayList<User>();
		this.adapter = new ThreadAdapter(activity, this.data);
		this.dialog = new ThreadDialog(this.activity);
		this.isCreate = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_thread_list, container,false);
		this.initView(view);
		return view;
	}
 

	private void initView(View view) {
		this.addressBook=(ImageView)view.findViewById(R.id.address_book);
		this.contactPoint=(ImageView)view.findViewById(R.id.point_contacts);
		this.addressBook.setOnClickListener(this);
		this.listview = (ListView) view.findViewById(R.id.list);
		this.listview.setAdapter(adapter);
		this.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// 进入聊天页面
				User item = data.get(position);
				// The synthetic row opens the temporary chat list instead of a single chat.
				if("item_refresh_friends".equals(item.getUsername())){
					Bundle bundle=new Bundle();
					bundle.putString("conversation", freshData);
					activity.startActivity(bundle, RefreshMsgActivity.class);
				}else{
					Bundle bundle = new Bundle();
					bundle.putLong("uid", item.getUid());
					bundle.putString("username", item.getUsername());
					bundle.putString("nickname", item.getNick());
					bundle.putString("avatar", item.getAvatar());
					bundle.putInt("chartType", 1);
					activity.startActivity(bundle, ChartActivity.class);
				}
			}
		});
		this.listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int index, long id) {
				// Row 0 is the synthetic entry, so a long press on it offers no deletion.
				if(index==0){
					return false;
				}
				final User item = data.get(index);
				dialog.setCall(new BaseListDialog.CallBack() {
					@Override
					public void callBack(int position, String key) {
						EMChatManager.getInstance().deleteConversation(item.getUsername(), false);
						data.clear();
						loadUsersWithRecentChat();
						adapter.notifyDataSetChanged();
					}
				});
				dialog.show();
				return true;
			}
		});
		
		// Data loads only on the first view creation. Later reloads come from onResume, notiData
		// or refresh.
		if(!this.isCreate)
		{
			loadUsersWithRecentChat();
			adapter.notifyDataSetChanged();
			this.isCreate = true;
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		//判断是否需要更新消息列表
		if(BaseMainActivity.updateMessage){
			//更新之前先清除缓存
			this.data.clear();
			this.loadUsersWithRecentChat();
			this.adapter.notifyDataSetChanged();
			// The flag is cleared after reloading so the next resume does not reload again unless
			// it is set anew.
			BaseMainActivity.updateMessage=false;
		}
		this.updateRedPoint();
	}
	
	/*
	 * 消息更新回调
	 */
	public void notiData(){
		
		// Notifications before the first view creation are ignored. The flag stays set, so
		// onResume picks the update up later.
		if(!this.isCreate){
			return;
		}
		if(BaseMainActivity.updateMessage){
			//更新之前先清除缓存
			this.data.clear();
			this.loadUsersWithRecentChat();
			this.adapter.notifyDataSetChanged();
			BaseMainActivity.updateMessage=false;
			this.updateRedPoint();
		}
		
	}
	
	private void updateRedPoint()
	{
		// The contacts red point shows only when the "item_new_friends" entry exists and has
		// unread messages.
		User user = ChartManager.getInstance().getKey("item_new_friends");
		if(user != null && user.getUnreadMsgCount() > 0)
		{
			this.contactPoint.setVisibility(View.VISIBLE);
		}
		else
		{
			this.contactPoint.setVisibility(View.GONE);
		}
	}
	private void loadUsersWithRecentChat() {
		// Rebuilds from scratch. freshData is also reset so usernames do not pile up across
		// reloads.
		this.data.clear();
		this.freshData="";
		int totalUnread = EMChatManager.getInstance().getUnreadMsgsCount();
		int userUnread = 0;
		Collection<EMConversation> conversations = EMChatManager.getInstance().getAllConversations().values();
		for (EMConversation item : conversations) {
			// Conversations with no messages are skipped entirely.
			if (item.getMsgCount() > 0) {
				User user = ChartManager.getInstance().getKey(item.getUserName());
				// Unknown senders go into freshData. Their unread messages are counted only in the
				// synthetic row.
				if(user==null){
					this.freshData=this.freshData+","+item.getUserName();
					continue;
				}
				this.data.add(user);
				userUnread = userUnread + item.getUnreadMsgCount();
			}
		}
		sortUserByLastChatTime(this.data);
		User refreshFriends = new User();
		refreshFriends.setUsername("item_refresh_friends");
		refreshFriends.setNick("临时聊天");
		refreshFriends.setHeader("#");
		// The synthetic row's unread count is total unread minus known users' unread, e.g. 10
		// total and 7 known gives 3.
		refreshFriends.setUnreadMsgCount(totalUnread - userUnread);
		// Inserted after sorting so it always stays at index 0.
		data.add(0, refreshFriends);
		this.activity.updateUnreadLabel();
	}
	
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
			case R.id.address_book:
				Intent intent = new Intent(this.activity, ContactsMainActivity.class);
				this.startActivity(intent);
				break;
		}
	}
	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param contactList
	 */
	protected void sortUserByLastChatTime(List<User> contactList) {
		// Newest last message first. Every listed user must have a conversation with a last
		// message.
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
	
	
	
	@Override
	public void refresh() 
	{
		this.loadUsersWithRecentChat();
		this.adapter.notifyDataSetChanged();
	}
}
