package com.zenlelin.opp.im.activity.contact.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlelin.opp.im.R;
import com.zenlelin.opp.im.activity.ImgBaseAdapter;
import com.zenlelin.opp.im.dto.SelectDto;
import com.zenlelin.opp.im.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Adapter for selectable contact rows built from SelectDto items. The check icon mirrors each
 * item's isSelect flag.
 */
public class SelectorAdapter extends ImgBaseAdapter{

 
	/**
	 * One default avatar covers the stub, empty-URI, loading and failure states.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
    .showStubImage(R.drawable.default_avg)
    .showImageForEmptyUri(R.drawable.default_avg)
    .showImageOnLoading(R.drawable.default_avg)
    .showImageOnFail(R.drawable.default_avg)
    .cacheInMemory(true)
    .cacheOnDisc(true)
    .build();
	
	public SelectorAdapter(Context context, List<?> data) {
		super(context, data,R.layout.item_contacts_selector);
	}

	/**
	 * The holder is stored in the row's tag so holderView can reuse these lookups when the row is
	 * recycled.
	 */
	@Override
	protected void newView(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.icon = (CircleImageView) convertView.findViewById(R.id.icon);
		holder.name = (TextView) convertView.findViewById(R.id.name);
		holder.content=(TextView)convertView.findViewById(R.id.content);
		holder.checkAble=(ImageView)convertView.findViewById(R.id.check);
		convertView.setTag(holder);
	}

	@Override
	protected void holderView(View convertView, Object itemObject) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		SelectDto user = (SelectDto)itemObject;
		holder.name.setText(user.nickName);
		holder.content.setText(user.note);
		ImageLoader.getInstance().displayImage(user.avatar, holder.icon,options);
		
		// Both branches set the image, so a recycled row never keeps the previous item's check
		// state.
		if(user.isSelect)
		{
			holder.checkAble.setImageResource(R.drawable.ati_check_press);
		}
		else
		{
			holder.checkAble.setImageResource(R.drawable.ati_check_normal);
		}
	}
	
	class ViewHolder {
		CircleImageView icon;
		TextView name;// 昵称
		TextView content;
		ImageView checkAble;
	}

}
