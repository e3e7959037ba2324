/*
 * Renders the contact list. Two fixed entries, with usernames "item_new_friends" and
 * "item_groups", come first, followed by contacts grouped under letter headers taken from each
 * user's pinyin. holderView shows a header when a row's initial differs from the previous item's,
 * and it finds that previous initial through getSectionForPosition. getPositionForSection maps a
 * letter back to the first matching row for SectionIndexer callers.
 */
package com.zenlelin.opp.im.activity.contact.adapter;

import android.content.Context;
import android.view.View;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenlelin.opp.im.R;
import com.zenlelin.opp.im.activity.SBaseAdapter;
import com.zenlelin.opp.im.activity.contact.ContactsMainActivity;
import com.zenlelin.opp.im.tool.chart.User;
import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ContactsAdapter extends SBaseAdapter implements SectionIndexer {

    private ContactsMainActivity activity;

    private DisplayImageOptions options;

    /**
     * pre holds the initial of the item at position - 1, and cur holds this row's initial. A
     * header is shown only when the two differ.
     */
    private String pre = "";

    private String cur = "";

    public ContactsAdapter(Context context, List<User> data) {
        super(context, data, R.layout.item_contacts_info);
        // The context must be a ContactsMainActivity, or this cast throws.
        activity = (ContactsMainActivity) context;
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_avg).showImageForEmptyUri(R.drawable.default_avg)
                .showImageOnLoading(R.drawable.default_avg).showImageOnFail(R.drawable.default_avg)
                .cacheInMemory(true).cacheOnDisc(true).build();
    }

    @Override
    protected void newView(View itemview) {
        ViewHolder holder = new ViewHolder();
        holder.name = (TextView) itemview.findViewById(R.id.applicant_name);
        holder.icon = (CircleImageView) itemview.findViewById(R.id.icon);
        holder.shake = (TextView) itemview.findViewById(R.id.shake);
        holder.teacherMark = (TextView) itemview.findViewById(R.id.teacher_mark);
        holder.title = (TextView) itemview.findViewById(R.id.catalog);
        holder.msgCount = (TextView) itemview.findViewById(R.id.msg_count);
        itemview.setTag(holder);
    }

    @Override
    protected void holderView(View itemview, Object itemObject, int position) {
        User itemData = (User) itemObject;
        String username = itemData.getUsername();
        ViewHolder holder = (ViewHolder) itemview.getTag();
        holder.name.setText(itemData.getNick());
        // The new-friends entry uses a fixed icon and no letter header. Its unread badge appears
        // only for a positive count; for example, 3 shows "3" and 0 hides the badge.
        if ("item_new_friends".equals(username)) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.new_contacts_icon);
            holder.title.setVisibility(View.GONE);
            holder.teacherMark.setVisibility(View.GONE);
            holder.shake.setVisibility(View.GONE);
            if (itemData.getUnreadMsgCount() > 0) {
                holder.msgCount.setVisibility(View.VISIBLE);
                holder.msgCount.setText(itemData.getUnreadMsgCount() + "");
            } else {
                holder.msgCount.setVisibility(View.GONE);
                holder.msgCount.setText("");
            }
        } else if ("item_groups".equals(username)) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.group_icon);
            holder.title.setVisibility(View.GONE);
            holder.teacherMark.setVisibility(View.GONE);
            holder.shake.setVisibility(View.GONE);
            holder.msgCount.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(itemData.getAvatar(), holder.icon, options);
            holder.title.setVisibility(View.VISIBLE);
            holder.msgCount.setVisibility(View.GONE);
            // Only identity_id 2 shows the teacher mark. Every other value hides it, which also
            // resets a recycled view.
            if (itemData.getIdentity_id() == 2) {
                holder.teacherMark.setVisibility(View.VISIBLE);
            } else {
                holder.teacherMark.setVisibility(View.GONE);
            }
            // Derives this row's initial; for example, "li" gives "L", and null or "" gives "#".
            cur = itemData.getPingYing();
            if (cur == null || cur.length() <= 0) {
                cur = "#";
            } else {
                cur = cur.substring(0, 1).toUpperCase();
            }
            // The previous item's section code is turned back into a one-letter string. For
            // example, if "wang" is followed by "wu", both give "W" and the header is hidden;
            // "zhao" next gives "Z", so its header shows. Position 0 gives "", so a contact there
            // always shows a header.
            pre = position > 0 ? String.valueOf((char) getSectionForPosition(position - 1)) : "";
            if (!CheckUtil.checkEquels(pre, cur)) {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(cur);
            } else {
                holder.title.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The section number is the char code of the uppercased first pinyin character; for example,
     * "zhang" gives 90. A null or empty pinyin gives '#'.
     */
    @Override
    public int getSectionForPosition(int position) {
        // Every item in data must be a User, or this cast fails.
        User itemData = (User) data.get(position);
        return CheckUtil.isNull(itemData.getPingYing()) ? '#' : itemData.getPingYing().toUpperCase().charAt(0);
    }

    /**
     * Linear scan for the first item whose uppercased pinyin initial equals section as a char
     * code. Items with null or empty pinyin are skipped, and -1 means no match.
     */
    @Override
    public int getPositionForSection(int section) {
        // Runs in O(n) for every lookup, because it walks the list from the start.
        for (int i = 0; i < getCount(); i++) {
            User itemData = (User) data.get(i);
            String sortStr = itemData.getPingYing();
            if (!CheckUtil.isNull(sortStr)) {
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * One holder per row view, filled once in newView and read back from the tag in holderView.
     */
    class ViewHolder {

        TextView title;

        CircleImageView icon;

        TextView teacherMark;

        TextView name;

        TextView shake;

        TextView msgCount;

    }

}
