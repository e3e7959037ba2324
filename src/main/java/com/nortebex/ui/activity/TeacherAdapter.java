/*
 * Binds TeacherModel rows into item_teacher_layout views for a ListView, reusing row views through
 * a Holder kept in each view's tag. Each row shows the avatar, a name line, a subject line, a
 * home-teaching line and a fixed-area line, plus two buttons. The chat button opens ChartActivity
 * for that teacher. The follow button posts addFocus or removeFocus and updates model.isFocus. The
 * list instance belongs to the caller and is modified here: when type is 0, a successful unfollow
 * removes the row from it.
 */
package com.nortebex.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelin.opp.im.utils.ContantsUtil;
import com.zenlelin.opp.im.activity.msg.ChartActivity;
import com.zenlelin.opp.im.dialog.DialogLoading;
import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.utils.HttpServiceUtil;
import com.zenlelin.opp.im.utils.JsonResult;
import com.zenlelin.opp.im.utils.StringUtil;
import com.zenlelin.opp.im.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nortebex.R;
import com.nortebex.config.Config;
import com.nortebex.model.TeacherModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeacherAdapter extends BaseAdapter {
    private Activity activity;
    private List<TeacherModel> list;
    private LayoutInflater li;
    private DialogLoading loading;
    /**
     * 0 removes a row from the list after a successful unfollow; any other value only flips that
     * row's button.
     */
    private int type;

    /**
     * Indexed by model.subject minus one, so subject codes 1 to 3 map to these labels and 0 means
     * no subject label.
     */
    private String[] subject_str = {"美术", "音乐", "其他"};

    // 初始化imageLoader的option
    private DisplayImageOptions options;
    private DisplayImageOptions avatarOptions;

    public TeacherAdapter(Activity activity, List<TeacherModel> list, int type) {
        this.activity = activity;
        li = LayoutInflater.from(activity);
        this.list = list;
        loading = new DialogLoading(activity);
        this.type = type;

        initOption();
    }

    /**
     * 初始化图片加载配置
     */
    private void initOption() {
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_avg)
                .showImageForEmptyUri(R.drawable.default_avg)
                .showImageOnFail(R.drawable.default_avg)
                .cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

        // The same placeholder is shown while loading, for an empty URI and on failure; images are
        // cached in memory and on disc and downsampled by powers of two.
        avatarOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_teacher_avater)
                .showImageForEmptyUri(R.drawable.default_teacher_avater)
                .showImageOnFail(R.drawable.default_teacher_avater)
                .cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
    }

    @Override
    public int getCount() {
        // Reads the live shared list, so additions or removals appear after notifyDataSetChanged.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Views are inflated only when no recycled view is offered; otherwise the cached Holder is
        // reused and every field below is rebound.
        if (convertView == null) {
            holder = new Holder();
            // Inflated without a parent, which is why the lint warning is suppressed on this
            // method.
            convertView = li.inflate(R.layout.item_teacher_layout, null);

            holder.ivImg = (CircleImageView) convertView.findViewById(R.id.teacher_iv_face);
            holder.tvName = (TextView) convertView.findViewById(R.id.teacher_tv_name);
            holder.ivAvatar = (ImageView) convertView.findViewById(R.id.logo);
            holder.tvSubject = (TextView) convertView.findViewById(R.id.teacher_tv_subject);
            holder.tvHome = (TextView) convertView.findViewById(R.id.teacher_tv_ishome);
            holder.tvFix = (TextView) convertView.findViewById(R.id.teacher_tv_isfix);
            holder.chat = (Button) convertView.findViewById(R.id.chat);
            holder.focus = (Button) convertView.findViewById(R.id.focus);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final TeacherModel model = list.get(position);

        // avatar wins when it is non-null and non-empty; otherwise headpic is used with the same
        // options.
        if(model.avatar != null && !"".equals(model.avatar)){
            ImageLoader.getInstance().displayImage(model.avatar, holder.ivAvatar, avatarOptions);
        }else{
            ImageLoader.getInstance().displayImage(model.headpic, holder.ivAvatar, avatarOptions);
        }

        holder.tvName.setText(model.username + "老师");

        // Subject 1 with content "x" shows the first label, ": ", then x. Subject 0 with no
        // content shows an empty string, which is set explicitly so a recycled view does not keep
        // an earlier row's text.
        if (model.subject != 0) {

            if (model.tc_content != null) {
                holder.tvSubject.setText(subject_str[model.subject - 1] + ": "
                        + model.tc_content);
            } else {
                holder.tvSubject.setText(subject_str[model.subject - 1]);
            }
        } else {
            if (model.tc_content != null) {
                holder.tvSubject.setText(model.tc_content);
            } else {
                holder.tvSubject.setText("");
            }
        }

        // 0没有1有
        if (model.ishome_tc == 1) { // 是否支持上门
            // City and zone names are joined with no separator between them.
            holder.tvHome.setText("上门教学    " + model.tc_cityname + model.tc_zonename);
        } else {
            holder.tvHome.setText("不能上门教学 ");
        }
        if (model.isfixed_addr == 1) { // 固定地址
            holder.tvFix.setText("固定范围    " + model.cityname + model.zonename);
        } else {
            holder.tvFix.setText("目前没有固定范围 ");
        }

        // 聊天
        holder.chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, ChartActivity.class);
                Bundle b = new Bundle();
                // The uid is parsed from model.id, the username carries hid, and chartType is
                // fixed at 1.
                b.putLong("uid",
                        StringUtil.toLong(model.id));
                b.putString("username", model.hid);
                b.putString("nickname", model.username);
                b.putString("avatar", model.headpic);
                b.putInt("chartType",1);
                i.putExtras(b);
                activity.startActivity(i);
            }
        });
        // 关注
        if (model.isFocus) {
            holder.focus.setText("取消关注");
            holder.focus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_item_love_p, 0, 0, 0);
        } else {
            holder.focus.setText("关注");
            holder.focus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_item_love, 0, 0, 0);
        }

        // Final copy so the request callbacks can update this row's button directly instead of
        // redrawing the whole list.
        final Holder viewHolder = holder;
        holder.focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both endpoints take the teacher's id as destUid. The loading dialog is shown
                // before the request and dismissed first in each callback, whether the request
                // succeeds or fails.
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("destUid", model.id);
                loading.show();

                // The branch is chosen from the model's state at tap time, so repeated taps
                // alternate between unfollow and follow.
                if (model.isFocus) {// 已关注，取消关注
                    HttpServiceUtil.request(ContantsUtil.HOST + "/api/friend/removeFocus", "post", params, new HttpServiceUtil.CallBack() {
                        @Override
                        public void callback(JsonResult result) {
                            loading.dismiss();
                            if (CheckUtil.checkStatusOk(result.status)) {
                                if (type == 0) {// 隐藏取消关注的老师
                                    // Removes the row at the position captured when this row was
                                    // bound, then redraws so the list closes the gap.
                                    list.remove(position);
                                    notifyDataSetChanged();
                                } else {// 刷新状态
                                    model.isFocus = false;
                                    viewHolder.focus.setText("关注");
                                    viewHolder.focus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_item_love, 0, 0, 0);
                                }
                                // Raised after every successful follow change in either direction;
                                // failures leave it alone.
                                Config.myDataRefresh = true;
                                Toast.makeText(activity, "取消关注成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, "取消关注失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {// 未关注，去关注
                    HttpServiceUtil.request(ContantsUtil.HOST + "/api/friend/addFocus", "post", params, new HttpServiceUtil.CallBack() {
                        @Override
                        public void callback(JsonResult result) {
                            loading.dismiss();
                            if (CheckUtil.checkStatusOk(result.status)) {
                                // The follow path updates the model and button in both adapter
                                // types; rows are removed only by unfollow.
                                model.isFocus = true;
                                viewHolder.focus.setText("取消关注");
                                viewHolder.focus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_item_love_p, 0, 0, 0);
                                Config.myDataRefresh = true;
                                Toast.makeText(activity, "关注成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, "关注失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                    });
                }
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views in its tag so a recycled view is not searched again with
     * findViewById.
     */
    static class Holder {
        private CircleImageView ivImg;
        private ImageView ivAvatar;
        private TextView tvName, tvSubject, tvHome, tvFix;
        private Button chat, focus;
    }
}
