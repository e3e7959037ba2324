/*
 * Hosts a two-page pager of article lists with tab headers, a subject filter popup and a publish
 * dialog. onCreate builds the child fragments, the subject and publish models, the popup driven
 * through a Handler, and the dialog; onContentCreate then binds views to these, so it depends on
 * onCreate having run. Header clicks, the indicator's page callbacks and handler messages work
 * together through the shared fields position, subSelect and isShowing. Picking a subject
 * re-requests the visible page's fragment with that subject's id, and publish choices open
 * HomePublicActivity with a "from" code.
 */
package com.nortebex.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlelin.opp.im.dialog.PopDialog;
import com.viewpagerindicator.UnderlinePageIndicator;
import com.nortebex.R;
import com.nortebex.adapter.MyFragmentAdapter;
import com.nortebex.common.BaseFragment;
import com.nortebex.model.PopuModel;
import com.nortebex.utils.PopuWinUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener,View.OnClickListener,Handler.Callback {
	
	private List<Fragment> list = new ArrayList<Fragment>();//fragment集合
	private ViewPager mPager;
	private UnderlinePageIndicator mIndicator;
	private MyFragmentAdapter adapter;
	private RelativeLayout rlTitle;
	private TextView etInput,tvSubject;
	private PopupWindow pwSubject;
	private PopuAdapter subjectAdapter;
	private List<PopuModel> subjectList = new ArrayList<PopuModel>();
	private List<PopuModel> publicList = new ArrayList<PopuModel>();
	/**
	 * The two tab headers, indexed by pager page: entry 0 goes with all and entry 1 with teacher.
	 */
	private TextView[] tv =new TextView[2];
    
	private PopuAdapter publicAdapter;
	private WorkPopDialog pwPublic;
	
	private Activity activity;
	
	private HomeArticleFragment all,teacher;
	
	/**
	 * Last selected page, starting at 0 to match the pager's first page.
	 */
	private int position;
	private Handler handler;
	/**
	 * Index in subjectList of the marked subject; it starts at 0, so the first selection unmarks
	 * entry 0.
	 */
	private int subSelect;
	/**
	 * Set when pwSubject is shown from onClick and cleared only in handleMessage.
	 */
	private boolean isShowing;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
		
		all=new HomeArticleFragment();
		list.add(all);
		teacher=new HomeArticleFragment(2,null);
		list.add(teacher);
		adapter = new MyFragmentAdapter(getChildFragmentManager(), list);
		
		String[] subjects = new String[]{"全部作品","美术","音乐","其他"};
		String[] publics = new String[]{"照片","拍照","视频"};
		// Parallel to publics, so both arrays need the same length (three here).
		int[] imgs = new int[]{R.drawable.home_pubic_pic,R.drawable.home_pubic_photo,R.drawable.home_pubic_pic};
		//科目数据
		for (int i = 0; i < subjects.length; i++) {
			PopuModel model= new PopuModel();
			model.text=subjects[i];
			// The id is the index as a string, so "美术" gets "1"; handleMessage sends it as the
			// subject filter.
			model.id=i+"";
			subjectList.add(model);
			
		}
		//公共数据
		for (int i = 0; i < publics.length; i++) {
			PopuModel model= new PopuModel();
			model.text=publics[i];
			model.imgRes=imgs[i];
			publicList.add(model);
			
		}
		
		// Built before listPW receives it, so the popup's messages reach handleMessage on this
		// fragment.
		handler = new Handler(this);
		//科目popuWindow
		subjectAdapter= new PopuAdapter(activity, subjectList, 0);
		pwSubject = PopuWinUtil.listPW(activity, subjectAdapter, 0, handler);
		
		//公共popuwindow
		publicAdapter= new PopuAdapter(activity, publicList, 1);
		pwPublic = new WorkPopDialog(activity);
		pwPublic.setCallBack(new PopDialog.CallBack() {
			
			@Override
			public void callBack(String model, String name) {
				// Maps the dialog result to a code: "camera" gives 1, "photos" gives 0, and
				// anything else gives 2.
				int from;
				if ("camera".equals(model)) {
					from =1;
				}else if ("photos".equals(model)) {
					from=0;
				}else {
					from =2;
				}
				Intent pub =new Intent(activity, HomePublicActivity.class);
				pub.putExtra("from", from);
				startActivity(pub);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onContentCreate(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
		addContentView(R.layout.home_fragment);
		rlTitle = (RelativeLayout) vgContainer.findViewById(R.id.home_rl);
		etInput=(TextView) vgContainer.findViewById(R.id.home_et_search);
		etInput.setOnClickListener(this);
		tvSubject=(TextView) vgContainer.findViewById(R.id.home_tv_subject);
		tvSubject.setOnClickListener(this);
		vgContainer.findViewById(R.id.shake).setOnClickListener(this);
		vgContainer.findViewById(R.id.home_tv_search).setOnClickListener(this);
		vgContainer.findViewById(R.id.home_tv_public).setOnClickListener(this);
		mPager = (ViewPager) vgContainer.findViewById(R.id.home_vp_container);
		mPager.setAdapter(adapter);
		
		mIndicator = (UnderlinePageIndicator) vgContainer
				.findViewById(R.id.home_vp_indicator);
		mIndicator.setSelectedColor(getResources().getColor(
				R.color.color_cc3333));
		mIndicator.setViewPager(mPager);
		mIndicator.setFades(false);
		// The listener goes on the indicator because setViewPager makes it the pager's listener,
		// and it forwards page changes here.
		mIndicator.setOnPageChangeListener(this);
		tv[0]=(TextView) vgContainer.findViewById(R.id.home_tv_all);
		tv[1]=(TextView) vgContainer.findViewById(R.id.home_tv_teacher);
		
		for (int i = 0; i < tv.length; i++) {
			tv[i].setOnClickListener(this);
		}
		
		
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		
		
	}
	
	@Override
	public void onPageScrolled(int page, float pageOffset, int pageOffsetPixels) {
		
		
	}
	
	/**
	 * position keeps the last selected tab, so only that header is cleared before the new one is
	 * marked; page must stay below tv.length.
	 */
	@Override
	public void onPageSelected(int page) {
		tv[position].setSelected(false);
		tv[page].setSelected(true);
		position = page;
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_et_search:
		case R.id.home_tv_search:
			Intent in = new Intent(activity, HomeSearchActivity.class);
			startActivity(in);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.home_tv_public:
		

			pwPublic.showAsDropDown(v);
			break;
		case R.id.home_tv_subject:
			// A second tap dismisses the popup, but the flag stays true until handleMessage clears
			// it.
			if (isShowing) {
				pwSubject.dismiss();
			}else {
				isShowing=true;
				
				pwSubject.showAsDropDown(rlTitle);
			}
			break;
		case R.id.shake:
			
			Intent intent = new Intent(activity,
					ShakeInterestActivity.class);
			startActivity(intent);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.home_tv_all:
			// Moving the pager through the indicator fires onPageSelected, which updates the
			// header states.
			mIndicator.setCurrentItem(0);
			break;
		case R.id.home_tv_teacher:
			mIndicator.setCurrentItem(1);
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// An arg2 of 1 carries a chosen index in arg1. For example, with subSelect 0 and arg1
			// 2, entry 0 is unmarked, entry 2 is marked, the title becomes "音乐", and the visible
			// page requests with id "2".
			if (msg.arg2 == 1) {
				subjectList.get(subSelect).select=false;
				subjectList.get(msg.arg1).select=true;
				subSelect=msg.arg1;
				subjectAdapter.notifyDataSetChanged();
				// Index 0 is the catch-all entry, so the title resets to "科目" and the request
				// carries a null subject.
				if (msg.arg1 == 0) {
					tvSubject.setText("科目");
					if(mPager.getCurrentItem() == 0){
						all.sendRequest(0, 1, null, null);
					}else {
						teacher.sendRequest(0, 1, null, null);
					}
					
				} else {
					tvSubject.setText(subjectList.get(msg.arg1).text);
					if(mPager.getCurrentItem() == 0){
						all.sendRequest(0, 1, subjectList.get(msg.arg1).id, null);
					}else {
						teacher.sendRequest(0, 1, subjectList.get(msg.arg1).id, null);
					}
				}
			}else {
				// Any other arg2 clears the flag, so the next tap on the subject header shows the
				// popup again instead of dismissing it.
				isShowing=false;
			}
			break;
		case 1:
			if (msg.arg2 == 1) {
				Intent pub =new Intent(activity, HomePublicActivity.class);
				// arg1 is passed through unchanged as the "from" code, together with
				// fromMineIntegral set to false.
				pub.putExtra("from", msg.arg1);
				pub.putExtra("fromMineIntegral", false);
				startActivity(pub);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}else {
				isShowing=false;
			}
			break;

		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well, which does nothing for
		// a Handler constructed with only a callback.
		return false;
	}
	
	

}
