/*
 * Renders each uploaded work as a row with a relative time, a fixed caption and a thumbnail,
 * reusing row views through a Holder kept in the view tag. Rows with pictures open
 * PhotoViewActivity on the whole picture list. Rows with a video URL show a marker and open a
 * player through an ACTION_VIEW intent. The list belongs to StudentActivity, which calls
 * notifyDataSetChanged after changing it.
 */
package com.nortebex.ui.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortebex.R;
import com.nortebex.common.PhotoViewActivity;
import com.nortebex.model.HomeModel;
import com.nortebex.utils.TimeUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("InflateParams")
public class StudentAdapter extends BaseAdapter {

	private List<HomeModel> list;
	private LayoutInflater li;
	private Activity cxt;
	private FinalBitmap fb;
	/**
	 * Placeholder bitmap, decoded once and passed to every display call as the loading and failure
	 * image.
	 */
	private Bitmap bm;

	public StudentAdapter(Activity cxt, List<HomeModel> list) {
		this.list = list;
		this.cxt = cxt;
		li = LayoutInflater.from(cxt);
		fb = FinalBitmap.create(cxt.getApplicationContext());
		bm = BitmapFactory.decodeResource(cxt.getResources(),
				R.drawable.test_img01);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the model; code that needs the item must read the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = li.inflate(R.layout.student_person_item, null);
			holder.ivImg = (ImageView) convertView.findViewById(R.id.tp_iv_img);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tp_tv_time);
			holder.tvText = (TextView) convertView.findViewById(R.id.tp_tv_text);
			holder.ivVc = (ImageView) convertView.findViewById(R.id.tp_iv_vc);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final HomeModel model = list.get(position);
		String time = TimeUtil.getFormatDateWord(model.createtime);
		// Drops the first two characters of the formatted time, so that string must be at least
		// two characters long.
		holder.tvTime.setText(time.substring(2));
		holder.tvText.setText("上传了作品");
		// Example: for pic "a.jpg,b.jpg" the thumbnail shows a.jpg, while the viewer gets the
		// whole string and opens at index 0.
		if (model.pic != null && !"".equals(model.pic)) {
			holder.ivVc.setVisibility(View.GONE);
			String[] pics = model.pic.split(",");
			fb.display(holder.ivImg, pics[0], 800, 800, null, bm);
			// A fresh listener is set on each bind because the row may have been recycled from
			// another item.
			holder.ivImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent pv = new Intent(cxt, PhotoViewActivity.class);
					pv.putExtra("index", 0);
					pv.putExtra("imagelist", model.pic);
					cxt.startActivity(pv);
					cxt.overridePendingTransition(R.anim.zoomin, R.anim.alpha_outto);
				}
			});
		} else {
			if (model.vurl == null) {
				holder.ivVc.setVisibility(View.GONE);
				// A recycled row must not keep the last item's picture or its tap.
				fb.display(holder.ivImg, model.pic, 800, 800, null, bm);
				holder.ivImg.setOnClickListener(null);
			} else {
				// Video rows show the marker over the thumbnail, and a tap hands vurl to any app
				// that plays video/mp4.
				holder.ivVc.setVisibility(View.VISIBLE);
				fb.display(holder.ivImg, model.pic, 800, 800, null, bm);
				holder.ivImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(model.vurl);
						it.setDataAndType(uri, "video/mp4");
						cxt.startActivity(it);
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * Holds one row's child views, so findViewById runs only when a row is first inflated.
	 */
	static class Holder {
		private ImageView ivImg, ivVc;
		private TextView tvTime, tvText;
	}
}
