/*
 * Binds friend-request rows (InviteMessage items) to a list and lets the user accept pending ones.
 * Each row's name and avatar come from a QueryDto map keyed by the sender id, so setMaps must be
 * called before any row is bound. Accepting runs on a background thread. It first accepts through
 * the Easemob chat SDK and then posts to the server's friend-add endpoint. It then switches to the
 * UI thread to update the row, the stored message status, the unread count on the groups entry and
 * the contact cache, and to dismiss the activity's progress display.
 */
package com.zenlelin.opp.im.activity.contact.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nortebex.config.Config;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.zenlelin.opp.im.R;
import com.zenlelin.opp.im.activity.BasicActivity;
import com.zenlelin.opp.im.activity.MBaseAdapter;
import com.zenlelin.opp.im.activity.contact.ContactsAcceptActivity;
import com.zenlelin.opp.im.activity.contact.ContactsMainActivity;
import com.zenlelin.opp.im.dto.QueryDto;
import com.zenlelin.opp.im.tool.ChartManager;
import com.zenlelin.opp.im.tool.chart.InviteMessage;
import com.zenlelin.opp.im.tool.chart.InviteMessgeDao;
import com.zenlelin.opp.im.tool.chart.User;
import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.utils.HttpServiceUtil;
import com.zenlelin.opp.im.utils.JsonResult;
import com.zenlelin.opp.im.utils.ThreadUtil;
import com.zenlelin.opp.im.utils.ToastTool;
import com.zenlelin.opp.im.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AcceptAdapter extends MBaseAdapter {

    private ContactsAcceptActivity activity;

    /**
     * Profiles keyed by InviteMessage.getFrom(). The map is read directly in holderView, so it
     * must already hold an entry for every sender in the list.
     */
    private Map<String, QueryDto> maps;
    /**
     * Persists a message's new status once the server confirms the friend add, so later binds read
     * the AGREED state.
     */
    private InviteMessgeDao messgeDao;

    private DisplayImageOptions options;
    private JSONObject object;

    public AcceptAdapter(Context context, List<?> data) {
        super(context, data, R.layout.item_group_apply);
        // The context must be a ContactsAcceptActivity. Any other Context type fails this cast,
        // and the activity's show/dismiss and runOnUiThread are used throughout.
        activity = (ContactsAcceptActivity) context;
        messgeDao = new InviteMessgeDao(context);
        // The default avatar stands in while loading, for an empty URI and on failure. Images are
        // cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_avg).showImageForEmptyUri(R.drawable.default_avg)
                .showImageOnLoading(R.drawable.default_avg).showImageOnFail(R.drawable.default_avg)
                .cacheInMemory(true).cacheOnDisc(true).build();
    }

    public void setMaps(Map<String, QueryDto> maps) {
        this.maps = maps;
    }

    @Override
    protected void newView(View view) {
        // Caches the row's child views in a tag so holderView can reuse them without calling
        // findViewById again.
        ViewHolder holder = new ViewHolder();
        holder.icon = (CircleImageView) view.findViewById(R.id.icon);
        holder.nameView = (TextView) view.findViewById(R.id.applicant_name);
        holder.accept = (TextView) view.findViewById(R.id.agree_apply);
        holder.teacherMark = (TextView) view.findViewById(R.id.teacher_mark);
        holder.contentView = (TextView) view.findViewById(R.id.apply_way);
        view.setTag(holder);
    }

    @Override
    protected void holderView(View view, Object itemObject) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        final InviteMessage msg = (InviteMessage) itemObject;
        final QueryDto query = maps.get(msg.getFrom());
        ImageLoader.getInstance().displayImage(query.headpic, holder.icon, options);
        holder.nameView.setText(query.username);
        holder.contentView.setText("申请添加您为好友");
        // The button state follows the status. BEAGREED shows a disabled "added" label, BEINVITEED
        // or BEAPPLYED show an enabled agree button, and AGREED shows a disabled "agreed" label.
        // Any other status leaves the button as the view last had it.
        if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEAGREED) {
            holder.accept.setText("已添加");
            // Clearing the background turns the button into plain text, which marks the row as
            // settled.
            holder.accept.setBackgroundDrawable(null);
            holder.accept.setTextColor(activity.getResources().getColor(R.color.orange_text_color));
            holder.accept.setEnabled(false);
        } else if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED
                || msg.getStatus() == InviteMessage.InviteMesageStatus.BEAPPLYED) {
            holder.accept.setText("同意");
            holder.accept.setTextColor(activity.getResources().getColor(R.color.white));
            holder.accept.setBackgroundResource(R.drawable.icon_agree_apply);
            holder.accept.setEnabled(true);
            // The listener is set on every bind so the closure captures this row's uid, TextView
            // and message rather than those of an earlier row bound to the same view.
            holder.accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acceptInvitation(query.uid, holder.accept, msg);
                }
            });
        } else if(msg.getStatus() == InviteMessage.InviteMesageStatus.AGREED) {
            holder.accept.setText("已同意");
            holder.accept.setTextColor(activity.getResources().getColor(R.color.orange_text_color));
            holder.accept.setBackgroundDrawable(null);
            holder.accept.setEnabled(false);
        }
    }

    /**
     * Shows progress, then does the network work off the UI thread. The SDK accept runs first; if
     * it throws EaseMobException, the server is never called and a failure toast is shown. Each of
     * the three handled outcomes dismisses the progress display on the UI thread.
     */
    private void acceptInvitation(final int uid, final TextView accept,
                                  final InviteMessage msg) {
        activity.show();
        ThreadUtil.thread(new ThreadUtil.CallBack() {
            @Override
            public void run() {
                try {
                    Map<String, Object> params = new HashMap<String, Object>();
                    // destUid is the applicant's server-side uid, taken from the QueryDto for this
                    // sender.
                    params.put("destUid", uid);
                    EMChatManager.getInstance().acceptInvitation(msg.getFrom());
                    final String result = HttpServiceUtil
                            .post(Config.newsPace + "/api/friend/add", params);
                    // A null or empty response is treated as a network failure rather than a
                    // server error.
                    if (!CheckUtil.isNull(result)) {
                        final JsonResult jsonResult = JsonResult.fromString(result);
                        // Only an OK status updates local state. Any other status code is handed
                        // to ToastTool, which chooses the message to show.
                        if (CheckUtil.checkStatusOk(jsonResult.status)) {
                            // The worker thread cannot touch views, so the row update, database
                            // write and contact-cache changes run on the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    activity.dismiss();
                                    accept.setText("已同意");
                                    accept.setTextColor(activity.getResources().getColor(R.color.orange_text_color));
                                    accept.setBackgroundDrawable(null);
                                    accept.setEnabled(false);
                                    // The in-memory message and the stored row are updated
                                    // together. The status is stored as the enum's ordinal in the
                                    // "status" column.
                                    msg.setStatus(InviteMessage.InviteMesageStatus.AGREED);
                                    ContentValues values = new ContentValues();
                                    values.put("status", msg.getStatus().ordinal());
                                    messgeDao.updateMessage(msg.getId(), values);
                                    // The unread count is kept on the "item_groups" contact entry.
                                    // It is written back when the decremented value is not below
                                    // zero; for example, 1 becomes 0.
                                    User user = ChartManager.getInstance().getContactList().get("item_groups");
                                    int count = user.getUnreadMsgCount() - 1;
                                    if (count >= 0)
                                        user.setUnreadMsgCount(count);
                                    // Adds the sender to the local contact cache now that both the
                                    // SDK and the server have accepted the request.
                                    ChartManager.getInstance().addUserInfo(msg.getFrom());
                                    Toast.makeText(context, "处理成功", Toast.LENGTH_SHORT).show();
                                    ContactsMainActivity.updateContacts = true;
                                }
                            });
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    activity.dismiss();
                                    // The context must also be a BasicActivity here, because
                                    // ToastTool needs that type.
                                    ToastTool.showToast(jsonResult.status, (BasicActivity) context);
                                }
                            });
                        }
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                activity.dismiss();
                                Toast.makeText(context, "请求失败，请检查网络连接", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            activity.dismiss();
                            Toast.makeText(context, "处理失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Holds the row views found once in newView. teacherMark is looked up but never set in
     * holderView.
     */
    class ViewHolder {

        TextView nameView;

        TextView contentView;

        TextView accept;

        CircleImageView icon;

        TextView teacherMark;

    }

}
