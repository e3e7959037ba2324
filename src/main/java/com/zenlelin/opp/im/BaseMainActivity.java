/*
 * Keeps the unread badge and the message list in step with incoming chat messages for as long as
 * the activity exists. A listener registered in onCreate and removed in onDestroy raises the
 * shared updateMessage flag, refreshes the badge and asks the attached ThreadContactsFragment to
 * reload its data.
 */
package com.zenlelin.opp.im;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessageListener;
import com.zenlelin.opp.im.activity.BasicActivity;
import com.zenlelin.opp.im.activity.msg.ThreadContactsFragment;

/**
 * 主界面基类：未读消息数和消息列表是否需要刷新
 */
public abstract class BaseMainActivity extends BasicActivity {
    /** 有新消息时置为 true，消息列表显示时据此刷新 */
    public static boolean updateMessage;
    /**
     * Set by subclasses; while it is null updateUnreadLabel reads the count but changes nothing.
     */
    protected TextView unreadLabel;
    private ThreadContactsFragment threadFragment;

    /** 收到新消息：更新未读数，通知消息列表刷新 */
    private EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessage(EMMessage message) {
            updateMessage = true;
            updateUnreadLabel();
            if (threadFragment != null)
                threadFragment.notiData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EMChatManager.getInstance().addMessageListener(messageListener);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Captured as the fragment attaches, so the message listener can reach it directly.
        if (fragment instanceof ThreadContactsFragment)
            threadFragment = (ThreadContactsFragment) fragment;
    }

    @Override
    protected void onDestroy() {
        EMChatManager.getInstance().removeMessageListener(messageListener);
        super.onDestroy();
    }

    public void updateUnreadLabel() {
        int count = EMChatManager.getInstance().getUnreadMsgsCount();
        if (unreadLabel != null) {
            // Counts above 99 show as 99+, for example 150; a count of 0 hides the badge.
            unreadLabel.setText(count > 99 ? "99+" : String.valueOf(count));
            unreadLabel.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
