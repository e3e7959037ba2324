/*
 * Shows a list of PublicModel bitmaps, one ImageView per row, and reuses inflated rows through a
 * holder stored in each row's tag.
 */
package com.nortebex.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nortebex.R;
import com.nortebex.model.PublicModel;

import java.util.List;

@SuppressLint("InflateParams")
public class PublicAdapter extends BaseAdapter{
	
	private List<PublicModel> list;
	private LayoutInflater li;
	
	public PublicAdapter(Context cxt,List<PublicModel> list){
		this.list = list;
		li = LayoutInflater.from(cxt);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the PublicModel.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder h=null;
		if(view==null){
			h=new Holder();
			view=li.inflate(R.layout.home_public_item, null);
			h.ivImg=(ImageView)view.findViewById(R.id.public_iv_img);
			view.setTag(h);
		}else{
			h=(Holder)view.getTag();
		}
		PublicModel model = list.get(position);
		// Set on every bind, so a recycled row never keeps the previous item's picture.
		h.ivImg.setImageBitmap(model.bmp);
		return view;
	}
	
	static class Holder{
		private ImageView ivImg;
	}

}
