/*
 * Base fragment whose view is built by the subclass. onCreateView saves the inflater and
 * container, then calls onContentCreate. The subclass must call addContentView from there so that
 * vgContainer is set before onCreateView returns it. It also carries the same lazily created
 * loading dialog as the activity base.
 */
package com.nortebex.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlelin.opp.im.activity.BasicActivity;
import com.zenlelin.opp.im.dialog.DialogLoading;

/**
 * Fragment 基类：子类在 onContentCreate 里调用 addContentView
 */
public abstract class BaseFragment extends Fragment {
	protected ViewGroup vgContainer;
	private LayoutInflater inflater;
	private ViewGroup container;
	private DialogLoading loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		onContentCreate(inflater, container, savedInstanceState);
		// If onContentCreate never called addContentView, this returns whatever vgContainer
		// already held, which is null on the first call.
		return vgContainer;
	}

	protected abstract void onContentCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	protected void addContentView(int layoutResID) {
		// attachToRoot is false because the returned view is attached by the fragment manager. The
		// container is passed only so the layout parameters resolve.
		vgContainer = (ViewGroup) inflater.inflate(layoutResID, container, false);
		BasicActivity.injectViews(this, vgContainer);
	}

	public void showLoading() {
		// The dialog is bound to the current host activity, so this must run while the fragment is
		// attached.
		if (loading == null)
			loading = new DialogLoading(getActivity());
		loading.show();
	}

	public void dismissLoading() {
		if (loading != null && loading.isShowing())
			loading.dismiss();
	}
}
