/*
 * Lists classmates from the server as swipeable profile pages, each a SearchFriendFragment in a
 * ViewPager. initData loads the list and builds the first one or two pages. onPageSelected adds
 * one more page each time the newest page is reached. currentFriend follows the selected page, and
 * the bottom bar uses it to pick the student for a contact request or a chat. The contact request
 * runs off the main thread and reports back through Toasts posted with runOnUiThread.
 */
package com.nortebex.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nortebex.config.Config;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.zenlelin.opp.im.activity.BasicActivity;
import com.zenlelin.opp.im.activity.msg.ChartActivity;
import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.utils.ContantsUtil;
import com.zenlelin.opp.im.utils.HttpServiceUtil;
import com.zenlelin.opp.im.utils.JsonResult;
import com.zenlelin.opp.im.utils.ThreadUtil;
import com.zenlelin.opp.im.widget.anotation.ViewInject;
import com.google.gson.reflect.TypeToken;
import com.nortebex.R;
import com.nortebex.adapter.MyFragmentAdapter;
import com.nortebex.dto.FriendsDto;
import com.nortebex.utils.SPHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 同学的列表界面
 *
 * **/
public class StudentSearchActivity extends BasicActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener
{
    @ViewInject(id = R.id.back_btn)
    private ImageButton back;
    @ViewInject(id = R.id.add_friend)
    private LinearLayout addFriend;
    @ViewInject(id = R.id.temp_chart)
    private LinearLayout chart;
    @ViewInject(id = R.id.loading)
    private RelativeLayout loading;
    @ViewInject(id = R.id.add_friend_layout)
    private LinearLayout bottomLayout;
    @ViewInject(id = R.id.student_home_container)
    private ViewPager mPager;
    /**
     * The adapter is created only after a non-empty student list arrives, and it shares list with
     * onPageSelected, which appends to it.
     */
    private MyFragmentAdapter adapter;
    private List<Fragment> list;

    private SearchFriendFragment firstFragment;
    private SearchFriendFragment secondFragment;

    /**
     * Index in data of the newest page built, so list always holds lastCreated + 1 fragments once
     * loaded; with two or more students it is 1 right after initData.
     */
    private int lastCreated = 0;
    private List<FriendsDto> data;
    private SPHelper sp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_page_layout);
        sp=SPHelper.make(context);
        list=new ArrayList<Fragment>();
        mPager.setOnPageChangeListener(this);
        addFriend.setOnClickListener(this);
        chart.setOnClickListener(this);
        back.setOnClickListener(this);
        initData();
    }


    private void initData() {
        loading.setVisibility(View.VISIBLE);
        // After a successful load, pages 0 and 1 (when there is a second entry) are built at once.
        // A null or empty result leaves the pager empty and the bottom bar hidden.
        HttpServiceUtil.request(Config.newsPace + "/api/user/listStudent", "post", null, new HttpServiceUtil.CallBack() {
            @Override
            public void callback(JsonResult result) {
                // The loading view is hidden whether the status is OK or not.
                loading.setVisibility(View.GONE);
                if (CheckUtil.checkStatusOk(result.status)){
                    data=result.get(new TypeToken<List<FriendsDto>>() {});

                    if(data!=null&&!data.isEmpty()){
                        // lastCreated is 0 here, so the first page is the first student.
                        firstFragment=new SearchFriendFragment(context,data.get(lastCreated));
                        list.add(firstFragment);
                        if(data.size()>1){
                            lastCreated++;
                            secondFragment=new SearchFriendFragment(context,data.get(lastCreated));
                            list.add(secondFragment);
                        }
                        // The bottom bar becomes visible only here, so its buttons cannot be
                        // pressed before data holds at least one student.
                        adapter=new MyFragmentAdapter(getSupportFragmentManager(),list);
                        mPager.setAdapter(adapter);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                }else{
                    Toast.makeText(context,"加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * message is the text sent with the contact request and hid identifies the target. The call to
     * EMContactManager.addContact runs on the ThreadUtil thread, and both outcomes post their
     * Toast back with runOnUiThread.
     */
    private void sendApply(final String message,final String hid) {
        ThreadUtil.thread(new ThreadUtil.CallBack() {
            @Override
            public void run() {
                try {
                    // hid is passed first and message second. An EaseMobException goes to the
                    // catch block, which shows the failure Toast.
                    EMContactManager.getInstance().addContact(hid, message);
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(context, "发送请求成功,等待对方验证", Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (final EaseMobException e) {
                    e.printStackTrace();
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(context, "请求添加好友失败", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    @Override
    public void onPageSelected(int position) {
        // currentFriend is the index into data that onClick uses; page positions and data indices
        // match because pages are added in data order.
        currentFriend=position;
        // Example with 5 students: pages 0 and 1 exist at first. Selecting page 1 creates page 2,
        // and so on. Growth stops once lastCreated reaches 4, which is size-1.
        if(position==lastCreated&&lastCreated<data.size()-1){
            lastCreated++;
            SearchFriendFragment friendFragment=new SearchFriendFragment(context,data.get(lastCreated));
            list.add(friendFragment);
            // notifyDataSetChanged makes the pager pick up the appended page, so the user can
            // swipe one page past the current one.
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onPageScrollStateChanged(int state) {}


    /**
     * Starts at 0 because onPageSelected is not called for the page shown first after the adapter
     * is set.
     */
    private int currentFriend = 0;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.add_friend:
                // The current user's number from ContantsUtil is sent as the request text, and the
                // selected student's hid is the target.
                sendApply(ContantsUtil.userno,data.get(currentFriend).hid);
                break;
            case R.id.temp_chart:
                Bundle bundle = new Bundle();
                bundle.putLong("uid", data.get(currentFriend).uid.intValue());
                // ChartActivity receives the student's hid under "username" and the student's
                // username under "nickname", along with the uid and headpic.
                bundle.putString("username",data.get(currentFriend).hid);
                bundle.putString("nickname", data.get(currentFriend).username);
                bundle.putString("avatar", data.get(currentFriend).headpic);
                bundle.putInt("chartType", 1);
                startActivity(bundle, ChartActivity.class);
                break;
            default:
                break;
        }
    }
}
