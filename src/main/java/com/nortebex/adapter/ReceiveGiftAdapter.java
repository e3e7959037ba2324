/*
 * Binds each WorkGiftDto to an item_receive_gift row. newView finds the image and the two text
 * views once and stores them in a ViewHolder on the view's tag. holderView reads that holder back
 * to show the work picture, the sender and the date.
 */
package com.nortebex.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlelin.opp.im.activity.MBaseAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nortebex.R;
import com.nortebex.dto.WorkGiftDto;
import com.nortebex.utils.TimeUtil;

import java.util.List;

public class ReceiveGiftAdapter extends MBaseAdapter {

	/**
	 * Unlike the integral gift options, no loading image is set. Images are decoded with
	 * IN_SAMPLE_POWER_OF_2, which subsamples by powers of two to save memory.
	 */
	private DisplayImageOptions giftOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_default_gift)
			.showImageForEmptyUri(R.drawable.icon_default_gift)
			.showImageOnFail(R.drawable.icon_default_gift)
			.cacheInMemory(true).cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

	public ReceiveGiftAdapter(Context context, List<?> data) {
		super(context, data, R.layout.item_receive_gift);
	}

	@Override
	protected void newView(View target) {
		ViewHolder holder = new ViewHolder();
		holder.icon = (ImageView) target.findViewById(R.id.receive_gift);
		holder.sendName = (TextView) target.findViewById(R.id.sender_name);
		holder.sendDate = (TextView) target.findViewById(R.id.send_data);
		target.setTag(holder);
	}

	@Override
	protected void holderView(View target, Object itemObject) {
		ViewHolder holder = (ViewHolder) target.getTag();
		// The cast assumes every item in the data list is a WorkGiftDto; any other type fails here
		// with a ClassCastException.
		WorkGiftDto gift = (WorkGiftDto) itemObject;
		ImageLoader.getInstance().displayImage(gift.workPic, holder.icon, giftOptions);
		holder.sendName.setText(gift.fromuser);
		// Only the date part of createTime is shown, in yyyy-MM-dd form.
		holder.sendDate.setText(TimeUtil.getFormatDateByType(gift.createTime, "yyyy-MM-dd"));
	}

	class ViewHolder {
		ImageView icon;
		TextView sendName;
		TextView sendDate;
	}

}
