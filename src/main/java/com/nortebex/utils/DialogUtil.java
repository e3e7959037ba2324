/*
 * Builds dialogs for choosing a picture or video, confirming a delete, sharing, and general
 * confirmation. Every builder inflates its own layout and passes it to makeDialog, either centred
 * (popuWinDialog) or at the bottom (bottomDialog). Each then wires the caller's listener to the
 * buttons. Buttons wrapped with dismissThen close the dialog before the listener runs. Unwrapped
 * buttons leave the dialog open, so the listener must dismiss it. The listener tells buttons apart
 * by the clicked view's id, and cancel clicks are forwarded to it as well.
 */
package com.nortebex.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.nortebex.R;

/**
 * 工具类 弹窗，返回的弹窗由调用者 show()
 */
@SuppressLint("InflateParams")
public class DialogUtil {

	/**
	 * 选择图片：拍照、从相册选择、取消
	 */
	public Dialog picDialog(Activity act, View.OnClickListener listener) {
		// hasPic is true here, so the video rows keep whatever visibility the layout gives them.
		return vedioDialog(act, listener, true);
	}

	/**
	 * 选择图片或视频；hasPic 为 true（已有图片）时不显示录制视频、本地视频
	 */
	public Dialog vedioDialog(Activity act, View.OnClickListener listener, boolean hasPic) {
		View v = act.getLayoutInflater().inflate(R.layout.dialog_util_pic, null);
		Dialog dialog = bottomDialog(v, act);
		// The camera, album and video rows are not wrapped, so the dialog stays open until the
		// caller dismisses it.
		v.findViewById(R.id.dialog_public_tv_camera).setOnClickListener(listener);
		v.findViewById(R.id.dialog_public_tv_album).setOnClickListener(listener);
		v.findViewById(R.id.dialog_public_tv_vedio).setOnClickListener(listener);
		v.findViewById(R.id.dialog_public_tv_vfile).setOnClickListener(listener);
		v.findViewById(R.id.dialog_public_tv_cancel).setOnClickListener(dismissThen(dialog, listener));
		// The video rows are only made visible and never hidden here, so their hidden state comes
		// from the layout.
		if (!hasPic) {
			v.findViewById(R.id.dialog_public_tv_vedio).setVisibility(View.VISIBLE);
			v.findViewById(R.id.dialog_public_tv_vfile).setVisibility(View.VISIBLE);
		}
		return dialog;
	}

	/**
	 * 删除确认：确定、取消都会关闭弹窗
	 */
	public Dialog deleteDialog(Activity act, String msg, View.OnClickListener listener) {
		View v = act.getLayoutInflater().inflate(R.layout.dialog_util_delete, null);
		Dialog dialog = popuWinDialog(v, act);
		((TextView) v.findViewById(R.id.dialog_del_tv_msg)).setText(msg);
		// Both buttons close the dialog before the listener sees the click.
		v.findViewById(R.id.dialog_del_tv_sure).setOnClickListener(dismissThen(dialog, listener));
		v.findViewById(R.id.dialog_del_tv_cancel).setOnClickListener(dismissThen(dialog, listener));
		return dialog;
	}

	/**
	 * 分享：新浪微博、微信好友、朋友圈、取消
	 */
	public Dialog shareDialog(Activity act, View.OnClickListener listener) {
		View v = act.getLayoutInflater().inflate(R.layout.dialog_util_share, null);
		Dialog dialog = bottomDialog(v, act);
		// The three share targets leave the dialog open, and only cancel closes it.
		v.findViewById(R.id.dialog_share_tv_sina).setOnClickListener(listener);
		v.findViewById(R.id.dialog_share_tv_wechat).setOnClickListener(listener);
		v.findViewById(R.id.dialog_share_tv_friend).setOnClickListener(listener);
		v.findViewById(R.id.dialog_share_tv_cancel).setOnClickListener(dismissThen(dialog, listener));
		return dialog;
	}

	/**
	 * 确认弹窗：标题、内容（为空时不显示）、确定、取消
	 */
	public Dialog sureDialog(Activity act, String title, String msg, View.OnClickListener listener) {
		View v = act.getLayoutInflater().inflate(R.layout.dialog_util_sure, null);
		Dialog dialog = popuWinDialog(v, act);
		((TextView) v.findViewById(R.id.dialog_tv_title)).setText(title);
		TextView tvMsg = (TextView) v.findViewById(R.id.dialog_tv_msg);
		tvMsg.setText(msg);
		// Null and empty text both hide the message row, so only the title remains.
		tvMsg.setVisibility(msg == null || msg.length() == 0 ? View.GONE : View.VISIBLE);
		// The confirm button does not dismiss the dialog, so the caller closes it from the
		// listener.
		v.findViewById(R.id.dialog_tv_sure).setOnClickListener(listener);
		v.findViewById(R.id.dialog_tv_cancel).setOnClickListener(dismissThen(dialog, listener));
		return dialog;
	}

	/**
	 * 居中显示 v 的弹窗
	 */
	public Dialog popuWinDialog(View v, Activity act) {
		return makeDialog(v, act, Gravity.CENTER);
	}

	/**
	 * 底部显示 v 的弹窗
	 */
	public Dialog bottomDialog(View v, Context cxt) {
		return makeDialog(v, cxt, Gravity.BOTTOM);
	}

	private Dialog makeDialog(View v, Context cxt, int gravity) {
		Dialog dialog = new Dialog(cxt);
		// Android requires the window feature to be requested before setContentView, so this order
		// must stay.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		Window window = dialog.getWindow();
		// A transparent window background lets the layout's own background and corners show.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The dialog spans the full width and takes the height of its content. Gravity then places
		// it in the centre or at the bottom.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(gravity);
		// The window resizes when the soft keyboard opens, so inputs in the dialog stay visible.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		return dialog;
	}

	private View.OnClickListener dismissThen(final Dialog dialog, final View.OnClickListener listener) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, so the listener runs with it already closed.
				dialog.dismiss();
				listener.onClick(v);
			}
		};
	}
}
