/*
 * Lets the user pick one of three subject rows and returns the choice to the caller. The starting
 * choice comes from the "type" extra, or 2 when it is absent. Each row tap restores the previously
 * marked row's drawable to ic_select and marks the tapped row with ic_select_p. The right title
 * button returns the choice as the "select" extra with RESULT_OK, and the back icon finishes
 * without setting a result.
 */
package com.nortebex.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nortebex.R;
import com.nortebex.common.BaseActivity;

public class HomeSubjectActivity extends BaseActivity{
	
	private TextView[] tvSubject = new TextView[3];
	/**
	 * 1-based choice: row index is select - 1, so 3 marks tvSubject[2]; clicks assume it stays
	 * within 1 to 3.
	 */
	private int select = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.home_subject_activity);
		select = getIntent().getIntExtra("type", 2);
		tvTitle.setText("科目选择");
		for (int i = 0; i < tvSubject.length; i++) {
			// Rows are found by adding the index to public_tv_item1, so the three row ids must be
			// consecutive resource values matching the ids tested in onClick.
			tvSubject[i] = (TextView) findViewById(R.id.public_tv_item1 + i);
			tvSubject[i].setOnClickListener(this);
		}
		TextView tvRight = (TextView)findViewById(R.id.title_view_tv_right);
		tvRight.setTextColor(getResources().getColor(R.color.color_666666));
		tvRight.setText("确定");
		tvRight.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		// Each branch resets and then marks the same row, so only the chosen row ends up marked; a
		// value outside 1 to 3 marks none.
		if(select == 1){
			tvSubject[select - 1].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_select, 0, 0, 0);
			tvSubject[0].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_select_p, 0, 0, 0);
		}
		if(select == 2){
			tvSubject[select - 1].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_select, 0, 0, 0);
			tvSubject[1].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_select_p, 0, 0, 0);
		}
		if(select == 3){
			tvSubject[select - 1].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_select, 0, 0, 0);
			select = 3;
			tvSubject[2].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_select_p, 0, 0, 0);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_tv_item1:
			// Unmark before marking, so tapping the already chosen row leaves it marked.
			tvSubject[select - 1].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_select, 0, 0, 0);
			select = 1;
			tvSubject[0].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_select_p, 0, 0, 0);
			break;
		case R.id.public_tv_item2:
			tvSubject[select - 1].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_select, 0, 0, 0);
			select = 2;
			tvSubject[1].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_select_p, 0, 0, 0);
			break;
		case R.id.public_tv_item3:
			tvSubject[select - 1].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_select, 0, 0, 0);
			select = 3;
			tvSubject[2].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_select_p, 0, 0, 0);
			break;
		case R.id.title_view_iv_left:
			doFinish();
			break;
		case R.id.title_view_tv_right:
			// The caller reads the choice from the "select" extra, a value from 1 to 3.
			Intent in = new Intent();
			in.putExtra("select", select);
			setResult(RESULT_OK, in);
			doFinish();
			break;
		}
	}

}
