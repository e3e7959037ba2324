/*
 * Binds message entries to item_message_layout rows. newView caches the row's text views in a
 * holder stored as the view tag. holderView casts each item to MessageDto and fills the title,
 * content and a formatted timestamp.
 */
package com.nortebex.ui.setting;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.easemob.util.DateUtils;
import com.zenlelin.opp.im.activity.MBaseAdapter;
import com.nortebex.R;
import com.nortebex.dto.MessageDto;

import java.util.Date;
import java.util.List;

public class MessageAdapter extends MBaseAdapter {

	public MessageAdapter(Context context, List<?> datas) {
		super(context, datas, R.layout.item_message_layout);
	}

	class ViewHolder {
		TextView title;
		TextView content;
		TextView dateView;
		TextView showDetail;
	}

	@Override
	protected void newView(View view) {
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.content = (TextView) view.findViewById(R.id.content);
		holder.dateView = (TextView) view.findViewById(R.id.date);
		holder.showDetail = (TextView) view.findViewById(R.id.show_detail);
		view.setTag(holder);
	}

	@Override
	protected void holderView(View view, Object itemObject) {
		MessageDto message = (MessageDto) itemObject;
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.title.setText(message.title);
		holder.content.setText(message.content);
		// createTime is passed to the Date constructor, which reads it as epoch milliseconds.
		holder.dateView.setText(DateUtils.getTimestampString(new Date(message.createTime)));
	}

}
