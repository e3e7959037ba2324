/*
 * Backs a list with the caller's own list object, so changes made to it appear after
 * notifyDataSetChanged. getView inflates the row layout only when no recycled view is given, calls
 * newView once on that fresh view, and calls holderView on every bind with the item at the
 * position.
 */
package com.zenlelin.opp.im.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：新建的行先交给 newView，每次显示交给 holderView
 */
public abstract class MBaseAdapter extends BaseAdapter {
    protected Context context;
    protected List<?> data;
    private int layoutRes;

    public MBaseAdapter(Context context, List<?> data, int layoutRes) {
        this.context = context;
        this.data = data;
        this.layoutRes = layoutRes;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent for its layout params but not attached; the list
            // attaches it.
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            newView(convertView);
        }
        holderView(convertView, getItem(position));
        return convertView;
    }

    protected abstract void newView(View view);

    protected abstract void holderView(View view, Object itemObject);
}
