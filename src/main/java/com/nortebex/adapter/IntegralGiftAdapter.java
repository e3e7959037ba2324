/*
 * Binds each IntegralGiftDto in the list to an item_integral_gift row. newView looks up the row's
 * image and two text views once and keeps them in a ViewHolder on the view's tag. holderView reads
 * that holder back to show the gift image, the sender name and the send date.
 */
package com.nortebex.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlelin.opp.im.activity.MBaseAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortebex.R;
import com.nortebex.dto.IntegralGiftDto;
import com.nortebex.utils.TimeUtil;

import java.util.List;

public class IntegralGiftAdapter extends MBaseAdapter{

	/**
	 * Every placeholder state (stub, empty address, loading and failure) uses the same default
	 * gift icon. Loaded images are cached in memory and on disc.
	 */
	private DisplayImageOptions giftOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_default_gift)
			.showImageForEmptyUri(R.drawable.icon_default_gift)
			.showImageOnLoading(R.drawable.icon_default_gift).showImageOnFail(R.drawable.icon_default_gift)
			.cacheInMemory(true).cacheOnDisc(true).build();

	public IntegralGiftAdapter(Context context, List<?> data) {
		super(context, data, R.layout.item_integral_gift);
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
		// This relies on newView having already stored a ViewHolder in this view's tag.
		ViewHolder holder = (ViewHolder) target.getTag();
		IntegralGiftDto gift = (IntegralGiftDto) itemObject;
		ImageLoader.getInstance().displayImage(gift.raw, holder.icon, giftOptions);
		holder.sendName.setText(gift.username);
		// Only the date part is shown, in yyyy-MM-dd form.
		holder.sendDate.setText(TimeUtil.getFormatDateByType(gift.createTime, "yyyy-MM-dd"));
	}

	class ViewHolder {
		ImageView icon;
		TextView sendName;
		TextView sendDate;
	}

}
