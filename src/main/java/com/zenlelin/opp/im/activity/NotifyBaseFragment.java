/*
 * Base for fragments that other screens can tell to reload their content through refresh().
 */
package com.zenlelin.opp.im.activity;

public abstract class NotifyBaseFragment extends BaseFragment {

    public abstract void refresh();
}
