/*
 * Shows one friend found by shaking: avatar, nickname, a sex-specific icon and badge, and age.
 * Tapping the add button sends a contact request through the EaseMob contact manager. Data arrives
 * through the two-argument constructor or later through setData. Both paths go to initData, which
 * does nothing until data and the view fields are non-null, so onContentCreate calls it again
 * after inflating. The request runs on a ThreadUtil worker thread, and its outcome is shown as a
 * toast posted back to the context activity's UI thread.
 */
package com.nortebex.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.utils.ContantsUtil;
import com.zenlelin.opp.im.utils.ThreadUtil;
import com.zenlelin.opp.im.widget.CircleImageView;
import com.zenlelin.opp.im.widget.anotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortebex.R;
import com.nortebex.common.BaseFragment;
import com.nortebex.dto.FriendsDto;

/**
 * 摇一摇的好友展示fragment
 *
 */
@SuppressLint("ValidFragment")
public class ShakeFriendsFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(id = R.id.name)
    private TextView name;

    @ViewInject(id = R.id.age)
    private TextView age;

    @ViewInject(id = R.id.icon)
    private CircleImageView icon;

    /**
     * Despite its id, this view receives the friend's avatar image, while icon receives the sex
     * drawable.
     */
    @ViewInject(id = R.id.man_mark)
    private ImageView head;

    @ViewInject(id = R.id.add_friend)
    private TextView addFriend;

    @ViewInject(id = R.id.shake)
    private TextView shake;

    /**
     * Stays null when the fragment is created through the empty constructor; onCreate then takes
     * context from the host activity.
     */
    private FriendsDto data;

    private DisplayImageOptions avatarOptions;

    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after either constructor, so the host activity replaces any context passed in.
        context = getActivity();
        // The loading, empty-URI and failure states all show the same default avatar, and images
        // are cached in memory and on disk.
        avatarOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_student_avatar)
                .showImageForEmptyUri(R.drawable.default_student_avatar)
                .showImageOnLoading(R.drawable.default_student_avatar)
                .showImageOnFail(R.drawable.default_student_avatar).cacheInMemory(true).cacheOnDisc(true).build();
    }

    public ShakeFriendsFragment() {
    }

    /**
     * The system recreates fragments through the empty constructor, and then data stays null until
     * setData is called.
     */
    public ShakeFriendsFragment(Context context, FriendsDto data) {
        this.data = data;
        this.context = context;
    }

    @Override
    protected void onContentCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        addContentView(R.layout.fragment_shake_friends);
        initData();
    }

    public void setData(FriendsDto data) {
        this.data = data;
        initData();
    }

    private void initData() {
        // Lets setData arrive before the views exist and onContentCreate run before data arrives;
        // whichever comes second fills the view.
        if (data == null || icon == null || name == null || age == null || head == null || addFriend == null) {
            return;
        }
        if (!(CheckUtil.isNull(data.avatar))) {
            // headpic is the fallback whenever CheckUtil.isNull reports the avatar as empty.
            ImageLoader.getInstance().displayImage(data.avatar, head, avatarOptions);
        } else {
            ImageLoader.getInstance().displayImage(data.headpic, head, avatarOptions);
        }

        name.setText(data.nickname);
        // Any sex value other than the one checked takes the female icon and badge.
        if (CheckUtil.checkEquels(data.sex, "男")) {
            icon.setImageResource(R.drawable.mine_man);
            age.setBackgroundResource(R.drawable.icon_man_mark);
        } else {
            icon.setImageResource(R.drawable.mine_female);
            age.setBackgroundResource(R.drawable.icon_girl_mark);
        }
        age.setText(data.age + "岁");
        // The listener is attached only here, so the add button does nothing until data has been
        // bound.
        addFriend.setOnClickListener(this);
    }

    /**
     * onClick passes the user number as message and the shown friend's hid as the contact to add.
     */
    private void sendApply(final String message, final String hid) {
        ThreadUtil.thread(new ThreadUtil.CallBack() {

            @Override
            public void run() {
                try {
                    // addContact can throw EaseMobException, so it runs on the worker thread; both
                    // outcomes cast context to Activity to post their toast on the UI thread.
                    EMContactManager.getInstance().addContact(hid, message);
                    ((Activity) context).runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(context, "发送请求成功,等待对方验证", Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (EaseMobException e) {
                    e.printStackTrace();
                    ((Activity) context).runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(context, "请求添加好友失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // data is non-null here because the listener is attached only after initData's null check
        // passes.
        sendApply(ContantsUtil.userno, data.hid);
    }
}
