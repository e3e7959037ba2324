/*
 * A LinearLayout that inflates widget_bottom_layout in both constructors, adds it as a child, and
 * then toggles its own visibility and that of the inner container view.
 */
package com.zenlelin.opp.im.activity.msg.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenlelin.opp.im.R;

public class BottomWidget extends LinearLayout{
	private Context context;
	private LayoutInflater inflater;
	private LinearLayout container;
	public BottomWidget(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	public BottomWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	private void initView(){
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root the layout's own root layout_ attributes are not applied, and addView
		// uses this LinearLayout's default layout params.
		View view = inflater.inflate(R.layout.widget_bottom_layout,null);
		container = (LinearLayout) view.findViewById(R.id.container);
		addView(view);
	}
	
	/**
	 * Shows the widget itself while keeping the inner container hidden.
	 */
	public void showRecoder(){
		container.setVisibility(View.GONE);
		setVisibility(View.VISIBLE);
	}
	
	public void hide(){
		container.setVisibility(View.GONE);
		setVisibility(View.GONE);
	}
}
