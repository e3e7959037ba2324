/*
 * Feeds an expandable contact list whose group rows and child rows use the same
 * item_contacts_group layout. That layout holds both a group section and a child section, and each
 * bind shows one and hides the other. Groups named "item_new_friends" and "item_groups" render as
 * plain entries with fixed icons. Other groups show their username as a header with a child count.
 * Children show a user's avatar, nickname and mutual-friend count, with avatars loaded through
 * Universal Image Loader and a chat-avatar placeholder.
 */
package com.zenlelin.opp.im.activity.contact.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlelin.opp.im.R;
import com.zenlelin.opp.im.tool.chart.User;
import com.zenlelin.opp.im.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NewContactsAdapter extends MExpandAdapter<User> {

    private DisplayImageOptions options;

    public NewContactsAdapter(Context context, List<User> groupData,
                              List<List<User>> childData) {
        // The same layout is passed for groups and children, which lets newGroup reuse newChild's
        // view lookup.
        super(context, groupData, childData, R.layout.item_contacts_group,
                R.layout.item_contacts_group);
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.icon_chart_avatar).showImageForEmptyUri(R.drawable.icon_chart_avatar)
                .showImageOnLoading(R.drawable.icon_chart_avatar).showImageOnFail(R.drawable.icon_chart_avatar)
                .cacheInMemory(true).cacheOnDisc(true).build();
    }

    @Override
    protected void newGroup(View view) {
        // Group views need the same holder fields as child views, since both sections live in one
        // layout.
        newChild(view);
    }

    @Override
    protected void newChild(View view) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.icon = (CircleImageView) view.findViewById(R.id.icon);
        viewHolder.name = (TextView) view.findViewById(R.id.name);
        viewHolder.countView = (TextView) view.findViewById(R.id.count_bg);
        viewHolder.expand = (ImageView) view.findViewById(R.id.groupIcon);
        viewHolder.groupName = (TextView) view.findViewById(R.id.groupto);
        viewHolder.number = (TextView) view.findViewById(R.id.num);
        viewHolder.group = (LinearLayout) view.findViewById(R.id.group);
        viewHolder.child = (LinearLayout) view.findViewById(R.id.child);
        viewHolder.friendCount = (TextView) view.findViewById(R.id.friend_count);
        view.setTag(viewHolder);
    }

    @Override
    protected void holderGroup(View view, User user, boolean expand, int groupPosition) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        String username = user.getUsername();
        if (username.equals("item_new_friends")) {
            viewHolder.group.setVisibility(View.GONE);
            viewHolder.child.setVisibility(View.VISIBLE);
            viewHolder.name.setText(user.getNick());
            viewHolder.icon.setImageResource(R.drawable.icon_new_friends);
            // The badge uses INVISIBLE rather than GONE, so it keeps its space. For example, a
            // count of 2 shows "2", and 0 blanks the badge while the row layout stays the same.
            if (user.getUnreadMsgCount() > 0) {
                viewHolder.countView.setVisibility(View.VISIBLE);
                viewHolder.countView.setText(user.getUnreadMsgCount() + "");
            } else {
                viewHolder.countView.setVisibility(View.INVISIBLE);
                viewHolder.countView.setText("");
            }
        } else if (username.equals("item_groups")) {
            viewHolder.group.setVisibility(View.GONE);
            viewHolder.child.setVisibility(View.VISIBLE);
            viewHolder.name.setText(user.getNick());
            viewHolder.icon.setImageResource(R.drawable.icon_group);
        } else {
            // An ordinary group is labelled with the user's username, not the nick.
            viewHolder.groupName.setText(user.getUsername());
            viewHolder.group.setVisibility(View.VISIBLE);
            viewHolder.child.setVisibility(View.GONE);
            // Shows the group's child count; for example, a group with 4 children shows "4".
            if (getChildrenCount(groupPosition) >= 0) {
                viewHolder.number.setVisibility(View.VISIBLE);
                viewHolder.number.setText(getChildrenCount(groupPosition) + "");
            } else {
                viewHolder.number.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void holderChild(View view, User user) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.group.setVisibility(View.GONE);
        viewHolder.child.setVisibility(View.VISIBLE);
        viewHolder.friendCount.setVisibility(View.VISIBLE);
        viewHolder.countView.setVisibility(View.INVISIBLE);
        // For example, a user with getIntersetCount() of 5 is shown as "有5个共同好友".
        viewHolder.friendCount.setText("有" + user.getIntersetCount() + "个共同好友");
        if (user != null) {
            viewHolder.name.setText(user.getNick());
            ImageLoader.getInstance().displayImage(user.getAvatar(), viewHolder.icon, options);
        }
    }

    /**
     * One holder serves both row kinds. Group rows use group, groupName and number, while the
     * other rows use child, icon, name and the count views.
     */
    class ViewHolder {

        CircleImageView icon;

        TextView countView;

        TextView name;

        TextView friendCount;

        LinearLayout child;

        LinearLayout group;

        TextView number;

        TextView groupName;

        ImageView expand;

    }

}
