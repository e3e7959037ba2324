/*
 * Builds drop-down list popups and reports what the user picks to a caller's Handler. Each popup
 * wraps a ListView fed by the caller's adapter. Tapping a row sends a message carrying the popup's
 * state value in what, the row position in arg1 and 1 in arg2, then dismisses the popup. Every
 * dismissal also sends an empty message with the same what, so a selection reaches the handler as
 * two messages, and arg2 tells them apart. getTotalHeightofListView measures the rows so the
 * anchored popup can be sized to its content.
 */
package com.nortebex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.nortebex.R;

/**
 * 工具类 列表弹窗
 */
public class PopuWinUtil {
	
	/**
	 *显示下拉框列表
	 * @param cxt 
	 * @param anchor 锚定View
	 * @param adapter 
	 * @param what 该下拉框表示的状态值
	 * @param handler
	 * @return 
	 */
	@SuppressLint("InflateParams")
	public static PopupWindow listPopuWindow(Context cxt,View anchor,BaseAdapter adapter,final int what,final Handler handler) {
		// Density is truncated to an int, so 1.5 becomes 1 and 2.75 becomes 2. Every dp-style size
		// below is scaled by this whole number.
		int den=((int)cxt.getResources().getDisplayMetrics().density);
		int width=anchor.getWidth();
		View view = LayoutInflater.from(cxt).inflate(R.layout.popu_list,
				null);
		// State values 0 and 7 keep the anchor's exact width; any other value widens the popup by
		// 16 units, for example 48 px at density 3.
		if (what!=0&&what!=7) {
			width+=(den*16);
		}
		ListView lv = (ListView)view.findViewById(R.id.popu_lv_select);
		lv.setAdapter(adapter);
		int height;
		// Height is the smaller of the list's measured content and a cap of 200 units. At density
		// 3 the cap is 600 px, so ten 80 px rows with 2 px dividers (818 px) are clipped to 600
		// and scroll.
		if ((den*200)>getTotalHeightofListView(lv)) {
			height=getTotalHeightofListView(lv);
		}else {
			height=(den*200);
		}
		
		final PopupWindow popuWindow = new PopupWindow(view, width, height);
		popuWindow.setOutsideTouchable(true);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Message msg = new Message();
				msg.what = what;
				msg.arg1 = position;
				msg.arg2 = 1;
				handler.sendMessage(msg);
				popuWindow.dismiss();
			}
		});
		// A background drawable lets touches outside the popup dismiss it; transparent keeps it
		// invisible.
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		popuWindow.setBackgroundDrawable(cd);
		popuWindow.setFocusable(true);
		popuWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				handler.sendEmptyMessage(what);
			}
		});
		return popuWindow;
	}
	
	@SuppressLint("InflateParams")
	public static PopupWindow listPW(Context cxt,BaseAdapter adapter,final int what,final Handler handler) {
		View view = LayoutInflater.from(cxt).inflate(R.layout.popu_list_with_bg,
				null);
		// This variant fills the screen width and wraps its content height instead of anchoring to
		// a view.
		final PopupWindow popuWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popuWindow.setOutsideTouchable(true);
		ListView lv = (ListView)view.findViewById(R.id.popu_lv_select);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Message msg = new Message();
				msg.what = what;
				msg.arg1 = position;
				msg.arg2 = 1;
				handler.sendMessage(msg);
				popuWindow.dismiss();
			}
		});
		// popu_v in this layout acts as a tap-to-close area.
		view.findViewById(R.id.popu_v).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						popuWindow.dismiss();
					}
				});
		// Black at alpha 0x50, a translucent dim behind the list.
		ColorDrawable cd = new ColorDrawable(0x50000000);
		popuWindow.setBackgroundDrawable(cd);
		popuWindow.setFocusable(true);
		popuWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				handler.sendEmptyMessage(what);
			}
		});
		return popuWindow;
	}
	/**
	 * Measures each row with an unspecified spec and adds one divider between each pair of rows;
	 * three 50 px rows with 1 px dividers give 152. A missing adapter gives 0.
	 */
	public static int getTotalHeightofListView(ListView listView) {
		
		ListAdapter mAdapter = listView.getAdapter();
		if (mAdapter==null){
			return 0;
		}
		int totalHeight = 0;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View mView = mAdapter.getView(i, null, listView);
			mView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

			totalHeight += mView.getMeasuredHeight();

		}
 		totalHeight += listView.getDividerHeight() * (mAdapter.getCount() - 1);
		return totalHeight;
 
	}
}
