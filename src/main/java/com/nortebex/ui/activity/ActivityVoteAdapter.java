/*
 * Binds each work in the list it shares with ActivityVoteActivity to a grid cell showing its first
 * picture, title, author and vote count, and turns vote taps into Handler messages. The adapter
 * reads the caller's list directly through getCount and getView, so the activity's clear and
 * addAll calls show up after notifyDataSetChanged.
 */
package com.nortebex.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortebex.R;
import com.nortebex.model.HomeModel;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ActivityVoteAdapter extends ArrayAdapter<HomeModel> {

	private Resources res;
	private LayoutInflater mLayoutInflater;
	private FinalBitmap fb;
	private Bitmap bm;
	private List<HomeModel> list;
	private Handler handler;

	public ActivityVoteAdapter(Context context, int resid,
			List<HomeModel> list, Handler handler) {
		// resid is not used for inflation here, and data comes from this.list rather than the
		// ArrayAdapter's own storage, because getView and getCount are overridden.
		super(context, resid);
		mLayoutInflater = LayoutInflater.from(context);
		res = context.getResources();
		this.list = list;
		fb = FinalBitmap.create(context.getApplicationContext());
		bm = BitmapFactory.decodeResource(res, R.drawable.test_002);
		this.handler = handler;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder vh;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.activity_vote_item, parent, false);

			vh = new ViewHolder();
			vh.ivImg = (ImageView) convertView
					.findViewById(R.id.vote_item_iv_img);
			vh.tvTitle = (TextView) convertView
					.findViewById(R.id.vote_item_tv_title);
			vh.tvName = (TextView) convertView
					.findViewById(R.id.vote_item_tv_name);
			vh.tvVote = (TextView) convertView
					.findViewById(R.id.vote_item_tv_vote);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		HomeModel model = list.get(position);
		
		// Each row's default image is decoded from the resource id in model.test.
		bm = BitmapFactory.decodeResource(res, model.test);
		
		System.out.println("model.pic->" + model.pic);
		// pic may hold several comma-separated addresses; only the first is shown.
		if (model.pic != null && model.pic.contains(",")) {
			String[] pics = model.pic.split(",");
			fb.display(vh.ivImg, pics[0], 800, 800, null, bm);
		} else {
			fb.display(vh.ivImg, model.pic, 800, 800, null, bm);
		}

		vh.tvTitle.setText(model.title);
		vh.tvName.setText(model.username);
		
		// Rows with iswq 1 show no vote label, matching handleMessage, which refuses votes for
		// them.
		if (model.iswq == 1) {
			vh.tvVote.setVisibility(View.GONE);
		} else {
			vh.tvVote.setVisibility(View.VISIBLE);
			vh.tvVote.setText("投票：" + model.votes);
			// The listener is replaced on every bind, so a recycled cell reports its current
			// position; the new Message keeps what at 0, which handleMessage treats as a vote.
			vh.tvVote.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			});
		}

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever the list is reloaded.
		return position;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	static class ViewHolder {
		private ImageView ivImg;
		private TextView tvTitle;
		private TextView tvName;
		private TextView tvVote;
	}
}
