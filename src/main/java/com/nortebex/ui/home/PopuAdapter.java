/*
 * Binds a list of PopuModel items to popup rows in one of two layouts chosen by type. Type 1 uses
 * a row with an extra image view, and any other value uses a text-only row. Each row shows the
 * item's text and selected state, with a trailing check drawable only when selected. Type 1 rows
 * also show the item's image resource on the left.
 */
package com.nortebex.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortebex.R;
import com.nortebex.model.PopuModel;

import java.util.List;

@SuppressLint("InflateParams")
public class PopuAdapter extends BaseAdapter{
	
	private List<PopuModel> list;
	private LayoutInflater li;
	/**
	 * Fixed for the adapter's life, so recycled rows always come from the same layout as new ones.
	 */
	private int type;
	
	public PopuAdapter(Context cxt,List<PopuModel> list,int type){
		this.list = list;
		li = LayoutInflater.from(cxt);
		this.type = type;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the PopuModel.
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
			if(type == 1){
				view=li.inflate(R.layout.popu_center_item, null);
				h.tvText=(TextView)view.findViewById(R.id.tv_text);
				h.tvImg=(TextView)view.findViewById(R.id.tv_img);
			}else{
				view=li.inflate(R.layout.popu_win_item, null);
				h.tvText=(TextView)view.findViewById(R.id.tv_text);
			}
			view.setTag(h);
		}else{
			h=(Holder)view.getTag();
		}
		h.tvText.setText(list.get(position).text);
		h.tvText.setSelected(list.get(position).select);
		if(list.get(position).select){
			h.tvText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_selected, 0);
		}else{
			// Cleared explicitly because a recycled row may still carry the check from an earlier
			// selected item.
			h.tvText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		if(type == 1){
			// tvImg is filled only when type is 1; other layouts leave it null, hence the repeated
			// check.
			h.tvImg.setCompoundDrawablesWithIntrinsicBounds(list.get(position).imgRes, 0, 0, 0);
		}
		return view;
	}
	
	static class Holder{
		private TextView tvText;
		private TextView tvImg;
	}

}
