/*
 * Binds rows of a conversation list whose items are User objects: a row either shows a special
 * refresh-friends entry with its own unread badge, or a chat entry filled from the Easemob
 * conversation for that username. newView builds a ViewHolder and stores it as the view's tag, and
 * holderView reads it back, so holderView relies on newView having run on the same view first.
 * Avatars load through the shared ImageLoader using one options set built in the constructor.
 */
package com.zenlelin.opp.im.activity.msg.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.zenlelin.opp.im.R;
import com.zenlelin.opp.im.activity.MBaseAdapter;
import com.zenlelin.opp.im.tool.chart.User;
import com.zenlelin.opp.im.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

public class ThreadAdapter extends MBaseAdapter{
	private DisplayImageOptions options;
	
	public ThreadAdapter(Context context,List<?> list) {
		super(context,list,R.layout.item_thread_layout);
		// Every image state (stub, empty or null URI, loading, failure) shows the same default
		// avatar, and loaded avatars are cached both in memory and on disc.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_avg)
		.showImageForEmptyUri(R.drawable.default_avg)
		.showImageOnLoading(R.drawable.default_avg)
		.showImageOnFail(R.drawable.default_avg)
				.cacheInMemory(true)
				.cacheOnDisc(true)
		.build();
	}

	@Override
	protected void newView(View view) {
		ViewHolder holder = new ViewHolder();
		holder.icon = (CircleImageView) view.findViewById(R.id.icon);
		holder.nameView = (TextView) view.findViewById(R.id.title);
		holder.countView = (TextView) view.findViewById(R.id.count);
		holder.contentView = (TextView) view.findViewById(R.id.content);
		holder.dateView = (TextView) view.findViewById(R.id.time);
		holder.countBg = (ImageView) view.findViewById(R.id.count_bg);
		holder.refreshCount = (TextView) view.findViewById(R.id.refresh_count);
		holder.msg = (LinearLayout) view.findViewById(R.id.contacts);
		holder.refresh = (RelativeLayout) view.findViewById(R.id.refresh);
		holder.refreshIcon = (CircleImageView) view.findViewById(R.id.refresh_icon);
		view.setTag(holder);
	}

	@Override
	protected void holderView(View convertView,Object itemObject) {
		// The casts assume the tag set by newView and a list holding only User objects.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		User user = (User)itemObject;
		// A User with this sentinel username stands for the refresh row rather than a real chat,
		// so its unread count comes from the User object instead of a conversation.
		if("item_refresh_friends".equals(user.getUsername())){ //如果是自动刷新好友图标
			// Both branches set the container and icon visibilities explicitly because the same
			// row view can be bound to either kind of item.
			holder.refresh.setVisibility(View.VISIBLE);
			holder.msg.setVisibility(View.GONE);
			holder.refreshIcon.setVisibility(View.VISIBLE);
			holder.icon.setVisibility(View.GONE);
			int unreadMsg = user.getUnreadMsgCount();
			if(unreadMsg == 0){
				holder.refreshCount.setVisibility(View.GONE);
			}else{
				holder.refreshCount.setVisibility(View.VISIBLE);
				holder.refreshCount.setText(unreadMsg+"");
			}
		}else{
			holder.refresh.setVisibility(View.GONE);
			holder.msg.setVisibility(View.VISIBLE);
			holder.nameView.setText(user.getNick());
			// With no last message, the preview and time are set to empty so no earlier text stays
			// in the row.
			EMConversation conversation = EMChatManager.getInstance().getConversation(user.getUsername());
			EMMessage lastMessage = conversation.getLastMessage();
			if(lastMessage != null){
				String msg = getMessageDigest(lastMessage);
				holder.contentView.setText(msg);
				holder.dateView.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
			}else{
				holder.contentView.setText("");
				holder.dateView.setText("");
			}
			holder.refreshIcon.setVisibility(View.GONE);
			holder.icon.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(user.getAvatar(), holder.icon,options);
			// Unread badge: a count of 3 shows the text view and its background with "3", while 0
			// hides both.
			if(conversation.getUnreadMsgCount() == 0){
				holder.countView.setVisibility(View.GONE);
				holder.countBg.setVisibility(View.GONE);
			}else{
				holder.countView.setVisibility(View.VISIBLE);
				holder.countBg.setVisibility(View.VISIBLE);
				holder.countView.setText(conversation.getUnreadMsgCount()+"");
			}
		}
	}
	

	class ViewHolder{
		CircleImageView icon;
		TextView nameView;
		TextView countView;
		TextView contentView;
		TextView dateView;
		ImageView countBg;
		TextView refreshCount;
		LinearLayout msg;
		RelativeLayout refresh;
		CircleImageView refreshIcon;
	}
	
	/**
	 * Text messages give their body, images a tag plus the file name, and video and voice a fixed
	 * tag; any other type logs to stderr and returns an empty string, and a null message gives a
	 * fixed placeholder.
	 */
	private String getMessageDigest(EMMessage message) {
		String digest = "";
		if (message == null) {
			digest = "无";
		} else {
			// 获取消息体
			switch (message.getType()) {
			case TXT:
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = txtBody.getMessage();
				break;
			case IMAGE:
				ImageMessageBody imageBody = (ImageMessageBody) message
						.getBody();
				digest = "[图片信息]" + imageBody.getFileName();
				break;
			case VIDEO:
				digest = "[视频信息]";
				break;
			case VOICE:
				digest = "[语音信息]";
				break;
			default:
				System.err.println("error, unknow type");
				return "";
			}
		}
		return digest;
	}

}
