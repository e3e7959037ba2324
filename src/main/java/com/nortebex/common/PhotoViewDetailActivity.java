/*
 * Shows a pager of images, each with an award, title and name caption, plus a "current/total"
 * label. onCreate reads the image addresses from "imgList" and the captions from "modelList", and
 * builds one page per image with FinalBitmap. It then opens the "index" page. onPageSelected keeps
 * the label in step as the user swipes.
 */
package com.nortebex.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.nortebex.R;
import com.nortebex.adapter.MyViewAdapter;
import com.nortebex.view.photoview.HackyViewPager;
import com.nortebex.view.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class PhotoViewDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private int index;
	/**
	 * Number of pages, set only when imgList is non-empty; it is also the total shown in the
	 * label.
	 */
	private int len;
	private	MyViewAdapter adapter;
	private FinalBitmap fb;
	private Bitmap bm;
	private List<View> list=new ArrayList<View>();
	private ViewPager mViewPager;
	private ArrayList<String> imglist=null;
	private ArrayList<String> modelList=null;
	private TextView tvIndex;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fb = FinalBitmap.create(this.getApplicationContext());
		bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
		setContentView(R.layout.pv_detail_activity);
		mViewPager=(HackyViewPager)findViewById(R.id.view_pager);
		tvIndex=(TextView) findViewById(R.id.tv_text);
		imglist =getIntent().getStringArrayListExtra("imgList");
		// Holds three strings per image, in the order award, title, name. Its size must be at
		// least three times the image count, or get() throws.
		modelList=getIntent().getStringArrayListExtra("modelList");
		if(imglist!=null&&imglist.size()!=0){
			len=imglist.size();
			for(int i=0;i<len;i++){
				
				View v=getLayoutInflater().inflate(R.layout.pv_item, null);
				PhotoView  pv=(PhotoView) v.findViewById(R.id.photo_view_iv_photo);
				fb.display(pv, imglist.get(i), null, bm);
				TextView tvAward=(TextView) v.findViewById(R.id.tv_award);
				TextView tvTitle=(TextView) v.findViewById(R.id.tv_title);
				TextView tvName=(TextView) v.findViewById(R.id.tv_name);
				// Image i uses entries 3i, 3i+1 and 3i+2; for example, image 1 uses entries 3, 4
				// and 5.
				tvAward.setText(modelList.get(i*3));
				tvTitle.setText(modelList.get(i*3+1));
				tvName.setText(modelList.get(i*3+2));
				list.add(v);
			}
		}
		
		
		adapter=new MyViewAdapter(list);
		mViewPager.setAdapter(adapter);   
		mViewPager.setOnPageChangeListener(this); 
		index=getIntent().getIntExtra("index", 0);
		System.out.println(len+"-index->"+index);
		mViewPager.setCurrentItem(index);
		// The label counts from one: index 2 of 5 pages shows "3/5".
		tvIndex.setText((index+1)+"/"+len);
	}

	

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}



	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}



	@Override
	public void onPageSelected(int index) {
		tvIndex.setText((index+1)+"/"+len);
	}

}
