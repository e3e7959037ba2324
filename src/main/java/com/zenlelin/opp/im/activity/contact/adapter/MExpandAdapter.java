/*
 * Generic two-level adapter for an expandable list where groups and children share one item type.
 * childData holds one child list per group at the same index, and the count and lookup methods
 * read straight from these lists. The view methods inflate a group or child layout only when no
 * recycled view is given, run newGroup or newChild once on it, then bind it with holderGroup or
 * holderChild every time.
 */
package com.zenlelin.opp.im.activity.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

/**
 * 分组列表适配器基类：新建的行交给 newGroup/newChild，每次显示交给 holderGroup/holderChild
 */
public abstract class MExpandAdapter<T> extends BaseExpandableListAdapter {
    protected Context context;
    /**
     * Kept by reference, so callers can change the lists and then call notifyDataSetChanged.
     */
    protected List<T> groupData;
    protected List<List<T>> childData;
    private int groupLayout, childLayout;

    public MExpandAdapter(Context context, List<T> groupData, List<List<T>> childData,
                          int groupLayout, int childLayout) {
        this.context = context;
        this.groupData = groupData;
        this.childData = childData;
        this.groupLayout = groupLayout;
        this.childLayout = childLayout;
    }

    @Override
    public int getGroupCount() {
        return groupData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Needs a child list, possibly empty, at every group index.
        return childData.get(groupPosition).size();
    }

    @Override
    public T getGroup(int groupPosition) {
        return groupData.get(groupPosition);
    }

    @Override
    public T getChild(int groupPosition, int childPosition) {
        return childData.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group, so they repeat across groups; hasStableIds
        // returning false matches that.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(groupLayout, parent, false);
            newGroup(convertView);
        }
        // holderGroup also receives the expanded flag and the group position; holderChild receives
        // only the item.
        holderGroup(convertView, getGroup(groupPosition), isExpanded, groupPosition);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(childLayout, parent, false);
            newChild(convertView);
        }
        holderChild(convertView, getChild(groupPosition, childPosition));
        return convertView;
    }

    protected abstract void newGroup(View view);

    protected abstract void newChild(View view);

    protected abstract void holderGroup(View view, T item, boolean expand, int groupPosition);

    protected abstract void holderChild(View view, T item);
}
