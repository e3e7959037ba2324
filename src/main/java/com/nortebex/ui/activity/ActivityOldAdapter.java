/*
 * Draws each row of one or two works as two cells, each with an image and a title prefixed by an
 * award label. The placeholder bitmap is decoded once, in the constructor. Tapping an image opens
 * PhotoViewDetailActivity with the first image URL and three caption strings for every work in
 * mlist, plus an index of position*2, or position*2+1 for the right cell.
 */
package com.nortebex.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortebex.R;
import com.nortebex.common.PhotoViewDetailActivity;
import com.nortebex.model.HomeModel;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ActivityOldAdapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater li;
	private List<HomeModel[]> list;
	public List<HomeModel> mlist;
	private FinalBitmap fb;
	private Bitmap bm;
	/**
	 * award values 1 to 3 pick entries 0 to 2 through award-1.
	 */
	private String[] award = { "一等奖", "二等奖", "三等奖" };

	public ActivityOldAdapter(Activity context, List<HomeModel[]> list) {
		this.context = context;
		li = LayoutInflater.from(context);
		this.list = list;
		fb = FinalBitmap.create(context.getApplicationContext());
		// Decoded once and used as the loading placeholder in every display call.
		bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.test_002);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		Holder holder;
		// The first bind inflates the row and caches its views in a Holder; reused views read them
		// back from the tag.
		if (view == null) {
			holder = new Holder();
			view = li.inflate(R.layout.activity_old_item, null);
			holder.ivImg1 = (ImageView) view.findViewById(R.id.activity_item1_img);
			holder.tvText1 = (TextView) view.findViewById(R.id.activity_item1_text);
			holder.ivImg2 = (ImageView) view.findViewById(R.id.activity_item2_img);
			holder.tvText2 = (TextView) view.findViewById(R.id.activity_item2_text);
			holder.rlItem = (RelativeLayout) view.findViewById(R.id.activity_item_2);
			view.setTag(holder);
		} else
			holder = (Holder) view.getTag();

		final HomeModel[] models = list.get(position);
		// Only the first comma-separated URL in pic is shown, requested at 600x600 with bm as the
		// placeholder.
		fb.display(holder.ivImg1, models[0].pic.split(",")[0], 600, 600, null, bm);
		// An award above 0 adds its label in front of the title; otherwise the title just gets a
		// "." prefix.
		if (models[0].award > 0) {
			holder.tvText1.setText(award[models[0].award - 1] + "." + models[0].title);
		} else {
			holder.tvText1.setText("." + models[0].title);
		}
		// The listener is set again on each bind so that it captures the current position.
		holder.ivImg1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(context, PhotoViewDetailActivity.class);
				in.putStringArrayListExtra("imgList", getImgList());
				in.putStringArrayListExtra("modelList", getModelList());
				// For example, the left cell of row 3 sends index 6.
				in.putExtra("index", position * 2);
				context.startActivity(in);
				context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		// A one-item row makes the second cell INVISIBLE rather than GONE, so the cell keeps its
		// space in the layout.
		if (models.length > 1) {
			holder.rlItem.setVisibility(View.VISIBLE);
			fb.display(holder.ivImg2, models[1].pic.split(",")[0], 600, 600, null, bm);
			if (models[1].award > 0) {
				holder.tvText2.setText(award[models[1].award - 1] + "." + models[1].title);
			} else {
				holder.tvText2.setText("." + models[1].title);
			}
			holder.ivImg2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(context, PhotoViewDetailActivity.class);
					in.putStringArrayListExtra("imgList", getImgList());
					in.putStringArrayListExtra("modelList", getModelList());
					in.putExtra("index", position * 2 + 1);
					context.startActivity(in);
					context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
		} else {
			holder.rlItem.setVisibility(View.INVISIBLE);
		}
		return view;
	}
	
	/**
	 * Collects the first image URL of each work in mlist order; if mlist is null, the result is an
	 * empty list.
	 */
	private ArrayList<String> getImgList(){
		ArrayList<String> list = new ArrayList<String>();
		if(mlist != null){
			for(HomeModel m : mlist){
				list.add(m.pic.split(",")[0]);
			}
			return list;
		}
		return list;
	}
	
	// three entries per model: award label, title, user name
	private ArrayList<String> getModelList(){
		// Work k fills entries 3k, 3k+1 and 3k+2, matching entry k of getImgList. A work without
		// an award gets "." as its label.
		ArrayList<String> list = new ArrayList<String>();
		if(mlist!=null){
			for(HomeModel m : mlist){
				if(m.award > 0){
					list.add(award[m.award-1]);
				}else{
					list.add(".");
				}
				list.add(m.title);
				list.add(m.username);
			}
			return list;
		}
		return list;
	}

	/**
	 * Holds the views of one inflated row so that reused views skip findViewById.
	 */
	static class Holder {
		private ImageView ivImg1;
		private TextView tvText1;
		private ImageView ivImg2;
		private TextView tvText2;
		private RelativeLayout rlItem;
	}
}
