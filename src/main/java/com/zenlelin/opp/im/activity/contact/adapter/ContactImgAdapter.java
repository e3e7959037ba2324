/*
 * Shows each SelectDto's avatar in a single-image row, loading dto.avatar through the shared
 * ImageLoader with the display options inherited from ImgBaseAdapter.
 */
package com.zenlelin.opp.im.activity.contact.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zenlelin.opp.im.R;
import com.zenlelin.opp.im.activity.ImgBaseAdapter;
import com.zenlelin.opp.im.dto.SelectDto;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ContactImgAdapter extends ImgBaseAdapter {

    public ContactImgAdapter(Context context, List<?> data, int screenWidth) {
        super(context, data, R.layout.item_contact_image);
    }

    @Override
    protected void newView(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.imgView = (ImageView) convertView.findViewById(R.id.icon);
        convertView.setTag(holder);
    }

    @Override
    protected void holderView(View convertView, Object itemObject) {
        // Relies on newView having stored the holder in this view's tag. Every item in data must
        // be a SelectDto.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        SelectDto dto = (SelectDto) itemObject;
        ImageLoader.getInstance().displayImage(dto.avatar, holder.imgView, options);
    }

    class ViewHolder {
        ImageView imgView;
    }

}
