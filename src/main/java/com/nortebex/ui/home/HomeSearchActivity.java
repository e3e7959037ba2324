/*
 * Hosts a search screen whose results come from a HomeArticleFragment placed in the search
 * container. Tapping the search button re-queries that fragment with the trimmed text from the
 * input box, and the other button closes the screen. onClick relies on the fragment field set in
 * onCreate.
 */
package com.nortebex.ui.home;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.nortebex.R;
import com.nortebex.common.BaseActivity;

public class HomeSearchActivity extends BaseActivity{
	
	private EditText etInput;
	private HomeArticleFragment fragment;
	private FragmentManager fm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_search_activity);
		etInput = (EditText)findViewById(R.id.home_et_search);
		findViewById(R.id.home_subject).setOnClickListener(this);
		findViewById(R.id.home_tv_search).setOnClickListener(this);
		fm = getSupportFragmentManager();
		// The caller's "input" extra seeds the first query. The fragment is added only when none
		// was restored with the screen.
		fragment = (HomeArticleFragment) fm.findFragmentById(R.id.search_container);
		if (fragment == null) {
			FragmentTransaction ft = fm.beginTransaction();
			fragment = new HomeArticleFragment(6,getIntent().getStringExtra("input"));
			ft.add(R.id.search_container, fragment);
			ft.commit();
		}
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()) {
		case R.id.home_tv_search:
			// 如果搜索框为空
			String input = etInput.getText().toString().trim();
			if("".equals(input)){
				Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only a non-empty trimmed query reaches the fragment, passed as the last argument.
			fragment.sendRequest(0,1,null,input);
			break;
		case R.id.home_subject:
			doFinish();
			break;
		}
		// Both handled ids still pass on to the base handler; only the empty-input case returns
		// before it.
		super.onClick(v);
	}

}
