package com.zenlelin.opp.im.activity;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
