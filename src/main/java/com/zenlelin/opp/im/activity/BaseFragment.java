package com.zenlelin.opp.im.activity;

import android.support.v4.app.Fragment;

/**
 * 聊天模块 Fragment 基类
 */
public abstract class BaseFragment extends Fragment {
}
