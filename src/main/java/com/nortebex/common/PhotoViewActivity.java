/*
 * Shows one or more large images in a swipeable pager with a dot indicator. onCreate splits the
 * "imagelist" extra into addresses and builds one zoomable PhotoView page per address. FinalBitmap
 * loads each image, with the launcher icon as placeholder. The pages go to MyViewAdapter, and the
 * indicator is tied to the pager before jumping to the "index" extra. Tapping a photo or pressing
 * back closes the screen with the same fade and zoom-out animation.
 */
package com.nortebex.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;
import com.nortebex.R;
import com.nortebex.adapter.MyViewAdapter;
import com.nortebex.view.photoview.HackyViewPager;
import com.nortebex.view.photoview.PhotoView;
import com.nortebex.view.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 查看大图界面
 */
public class PhotoViewActivity extends Activity {

	/**
	 * Starting page taken from the caller's "index" extra, defaulting to the first page.
	 */
	private int index;
	private int len;
	private PageIndicator mIndicator;
	private	MyViewAdapter adapter;
	private FinalBitmap fb;
	private Bitmap bm;
	private List<View> list=new ArrayList<View>();
	private ViewPager mViewPager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fb = FinalBitmap.create(this.getApplicationContext());
		// Decoded once and passed to every display call as the image shown while loading or on
		// failure.
		bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
		setContentView(R.layout.photo_view_activity);
		mViewPager=(HackyViewPager)findViewById(R.id.view_pager);
		mIndicator=(CirclePageIndicator)findViewById(R.id.photo_view_indicator);
		String imglist =getIntent().getStringExtra("imagelist");
		// With no list, a single page is still built, so the pager is never empty.
		if(imglist==null||"".equals(imglist)){
			View v=getLayoutInflater().inflate(R.layout.photo_view_item,null);
			PhotoView  pv=(PhotoView) v.findViewById(R.id.photo_view_iv_photo);
			pv.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				
				@Override
				public void onPhotoTap(View view, float x, float y) {
					finish();
					overridePendingTransition(R.anim.alpha_into, R.anim.zoomout);
				}
			});
			fb.display(pv, imglist, null, bm);
			list.add(v);
		}else{
			// The extra is a comma-separated list, and each entry becomes one page; for example
			// "a.jpg,b.jpg" gives two pages.
			String imglists[]=imglist.split(",");
			len=imglists.length;
			for(int i=0;i<len;i++){
				View v=getLayoutInflater().inflate(R.layout.photo_view_item,null);
				PhotoView  pv=(PhotoView) v.findViewById(R.id.photo_view_iv_photo);
				pv.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					
					@Override
					public void onPhotoTap(View view, float x, float y) {
						finish();
						overridePendingTransition(R.anim.alpha_into, R.anim.zoomout);
					}
				});
				fb.display(pv, imglists[i], null, bm);
				list.add(v);
			}
		}
		
		adapter=new MyViewAdapter(list);
		mViewPager.setAdapter(adapter);   
		// The indicator must be bound to the pager before setCurrentItem on the next lines, so
		// that the dots and the page move together.
		mIndicator.setViewPager(mViewPager); 
		index=getIntent().getIntExtra("index", 0);
		mIndicator.setCurrentItem(index);  
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.alpha_into, R.anim.zoomout);
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

}
