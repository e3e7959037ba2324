/*
 * Passes the row position to subclasses by storing it in getView just before the base class calls
 * holderView, which forwards it.
 */
package com.zenlelin.opp.im.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 同 MBaseAdapter，holderView 另带行号
 */
public abstract class SBaseAdapter extends MBaseAdapter {
    private int position;

    public SBaseAdapter(Context context, List<?> data, int layoutRes) {
        super(context, data, layoutRes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Must be set before super.getView, which calls holderView synchronously and reads this
        // value.
        this.position = position;
        return super.getView(position, convertView, parent);
    }

    @Override
    protected void holderView(View view, Object itemObject) {
        holderView(view, itemObject, position);
    }

    protected abstract void holderView(View view, Object itemObject, int position);
}
