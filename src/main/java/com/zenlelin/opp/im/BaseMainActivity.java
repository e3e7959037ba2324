package com.zenlelin.opp.im;

import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.zenlelin.opp.im.activity.BasicActivity;

/**
 * 主界面基类：未读消息数和消息列表是否需要刷新
 */
public abstract class BaseMainActivity extends BasicActivity {
    /** 有新消息时置为 true，消息列表显示时据此刷新 */
    public static boolean updateMessage;
    protected TextView unreadLabel;

    public void updateUnreadLabel() {
        int count = EMChatManager.getInstance().getUnreadMsgsCount();
        if (unreadLabel != null) {
            unreadLabel.setText(count > 99 ? "99+" : String.valueOf(count));
            unreadLabel.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
