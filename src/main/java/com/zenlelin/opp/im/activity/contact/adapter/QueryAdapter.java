/*
 * Lists friend-search results (QueryDto) with an avatar, a nickname and an identity badge. Tapping
 * a row's agree view sends a contact request through the Easemob SDK. The request runs on a
 * background thread via ThreadUtil, and the success or failure toast is posted back to the UI
 * thread, so the context must be an Activity.
 */
package com.zenlelin.opp.im.activity.contact.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.zenlelin.opp.im.R;
import com.zenlelin.opp.im.activity.MBaseAdapter;
import com.zenlelin.opp.im.dto.QueryDto;
import com.zenlelin.opp.im.tool.Preference;
import com.zenlelin.opp.im.utils.ContantsUtil;
import com.zenlelin.opp.im.utils.ThreadUtil;
import com.zenlelin.opp.im.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class QueryAdapter extends MBaseAdapter {

    private DisplayImageOptions options;

    private Preference preference;

    public QueryAdapter(Context context, List<?> data, Preference preference) {
        super(context, data, R.layout.item_search_friend);
        this.preference = preference;
        // The default avatar stands in while loading, for an empty URI and on failure. Images are
        // cached in memory and on disk.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_avg)
                .showImageForEmptyUri(R.drawable.default_avg).showImageOnLoading(R.drawable.default_avg)
                .showImageOnFail(R.drawable.default_avg).cacheInMemory(true).cacheOnDisc(true).build();
    }

    @Override
    protected void newView(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.icon = (CircleImageView) convertView.findViewById(R.id.icon);
        holder.name = (TextView) convertView.findViewById(R.id.applicant_name);
        holder.teacherMark = (TextView) convertView.findViewById(R.id.teacher_mark);
        holder.agree = (TextView) convertView.findViewById(R.id.agree_apply);
        convertView.setTag(holder);
    }

    @Override
    protected void holderView(View convertView, Object itemObject) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        final QueryDto dto = (QueryDto) itemObject;
        holder.name.setText(dto.nickname);
        ImageLoader.getInstance().displayImage(dto.headpic, holder.icon, options);
        // identity_id is compared with null first so the later comparison with 1 cannot fail on
        // unboxing. Null or 1 hides the teacher mark, and any other value, such as 2, shows it.
        if (dto.identity_id == null) {
            holder.teacherMark.setVisibility(View.GONE);
        } else if (dto.identity_id == 1) {
            holder.teacherMark.setVisibility(View.GONE);
        } else {
            holder.teacherMark.setVisibility(View.VISIBLE);
        }
        // Reset on every bind so the click uses this row's dto, not one from an earlier item shown
        // in the same view.
        holder.agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is dto.hid, and ContantsUtil.userno is sent as the request's message
                // text.
                sendApply(ContantsUtil.userno, dto.hid);
            }
        });
    }

    /**
     * A success toast means only that the request was sent; the other side still has to accept it.
     * An EaseMobException from addContact switches to the failure toast.
     */
    private void sendApply(final String message, final String hid) {
        ThreadUtil.thread(new ThreadUtil.CallBack() {
            @Override
            public void run() {
                try {
                    EMContactManager.getInstance().addContact(hid, message);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(context,
                                    "发送请求成功,等待对方验证", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(context,
                                    "请求添加好友失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Row views found once in newView and read back from the tag in holderView.
     */
    class ViewHolder {

        CircleImageView icon;

        TextView name;

        TextView teacherMark;

        TextView agree;

    }

}
