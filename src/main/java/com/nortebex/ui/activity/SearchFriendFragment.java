/*
 * Displays one classmate's profile card from a FriendsDto: avatar, nickname, sex-dependent icon
 * and badge, age, signature text and signature voice. The data arrives through the two-argument
 * constructor, which also stores it as JSON in the fragment arguments. onCreate restores it from
 * there when the field is null and builds the avatar image options. onContentCreate then inflates
 * the layout and initData fills the views, which needs both data and avatarOptions to be ready.
 */
package com.nortebex.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.widget.CircleImageView;
import com.zenlelin.opp.im.widget.anotation.ViewInject;
import com.zenlelin.opp.im.widget.audio.AudioPlayWidget;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortebex.R;
import com.nortebex.common.BaseFragment;
import com.nortebex.dto.FriendsDto;

/**
 * The constructor with arguments sets data and context, and keeps data in the arguments too: a
 * fragment the system recreates through the no-arg constructor reads data back in onCreate.
 */
@SuppressLint("ValidFragment")
public class SearchFriendFragment extends BaseFragment  implements View.OnClickListener {

    @ViewInject(id = R.id.icon)
    private CircleImageView icon;
    @ViewInject(id = R.id.name)
    private TextView name;
    @ViewInject(id = R.id.age)
    private TextView age;
    @ViewInject(id = R.id.man_mark)
    private ImageView head;
    @ViewInject(id = R.id.shake)
    private TextView shake;

    @ViewInject(id = R.id.friend_signature)
    private TextView textSignature;
    @ViewInject(id = R.id.audio_play)
    private AudioPlayWidget audioPlay;

    private FriendsDto data;
    private String sdPatch;
    private Context context;
    /**
     * Built in onCreate. It uses the same default avatar for the stub, empty-uri, loading and
     * failure states and caches images in memory and on disc.
     */
    private DisplayImageOptions avatarOptions;

    public SearchFriendFragment(){
    }

    /**
     * Gson serializes the DTO into the "data" argument, which is the copy a no-arg re-creation
     * reads back.
     */
    public SearchFriendFragment(Context context, FriendsDto data){
        this.data=data;
        this.context=context;
        Bundle args=new Bundle();
        args.putString("data",new Gson().toJson(data));
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null field means the instance came through the no-arg constructor, so the JSON
        // argument is parsed back into a FriendsDto.
        if(data==null)
            data=new Gson().fromJson(getArguments().getString("data"),FriendsDto.class);
        avatarOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_student_avatar)
                .showImageForEmptyUri(R.drawable.default_student_avatar)
                .showImageOnLoading(R.drawable.default_student_avatar)
                .showImageOnFail(R.drawable.default_student_avatar)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    @Override
    protected void onContentCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        addContentView(R.layout.fragment_friend_info);
        initData();
    }

    /**
     * 从引擎传递过来的初始化数据
     */
    private void initData() {
        //初始化图片头像
        if(!CheckUtil.isNull(data.avatar)){
            ImageLoader.getInstance()
                    .displayImage(data.avatar, head, avatarOptions);
        }else{
            ImageLoader.getInstance().displayImage(data.headpic, head, avatarOptions);
        }
        //nike name
        name.setText(data.nickname);

        // Only the exact value "男" picks the male icon and badge; any other value, null included,
        // gets the female ones.
        if(CheckUtil.checkEquels(data.sex, "男")){
            icon.setImageResource(R.drawable.mine_man);
            age.setBackgroundResource(R.drawable.icon_man_mark);
        }else{
            icon.setImageResource(R.drawable.mine_female);
            age.setBackgroundResource(R.drawable.icon_girl_mark);
        }

        age.setText(data.age+"岁");

        // The signature view is hidden when CheckUtil.isNull reports the signature as null.
        if(CheckUtil.isNull(data.signature)){
            textSignature.setVisibility(View.GONE);
        }else{
            textSignature.setText(data.signature);
        }

        // The voice widget is configured only when signatureVoice is non-null, and voiceLength is
        // passed alongside the url.
        if(data.signatureVoice!=null){
            audioPlay.setUrl(data.signatureVoice);
            audioPlay.setLength(data.voiceLength);
        }else{
            audioPlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
