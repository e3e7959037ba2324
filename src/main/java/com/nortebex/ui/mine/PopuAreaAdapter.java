/*
 * Adapter for a drop-down list of String arrays, where each row shows element 0 of its array.
 */
package com.nortebex.ui.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortebex.R;

import java.util.List;

/**
 * 下拉框列表适配器，每行显示 String[] 的第 0 项；列表为 null 时为空
 */
public class PopuAreaAdapter extends BaseAdapter {

	private List<String[]> list;
	private LayoutInflater li;

	public PopuAreaAdapter(Context cxt, List<String[]> list) {
		this.list = list;
		li = LayoutInflater.from(cxt);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are never asked for a row.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id does not follow a row when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row view is reused and only its text is replaced.
		if (view == null) {
			view = li.inflate(R.layout.popu_win_item, parent, false);
		}
		// setText(null) shows an empty row for the {null,null} placeholder.
		((TextView) view.findViewById(R.id.tv_text)).setText(list.get(position)[0]);
		return view;
	}
}
