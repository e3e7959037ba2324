/*
 * Binds CommentModel entries (avatar, name and text) to list rows and reuses row views through a
 * tagged Holder. Avatars load through the shared Universal Image Loader singleton, using one
 * options set built in the constructor. That set shows person_default while loading, for an empty
 * URI and on failure, caches in memory and on disk, downsamples by powers of two and draws the
 * image as a circle.
 */
package com.nortebex.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nortebex.R;
import com.nortebex.model.CommentModel;
import com.nortebex.view.CircleBitmapDisplayer;

import java.util.List;

public class ActivityCommentAdapter extends BaseAdapter {

	private List<CommentModel> list;
	private LayoutInflater li;
	
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	
	public ActivityCommentAdapter(Context context, List<CommentModel> list){
		li = LayoutInflater.from(context);
		this.list = list;
		
		// options and imageLoader must exist before the first getView call, because every row uses
		// them.
		initOption();
	}
	
	private void initOption() {
		// IN_SAMPLE_POWER_OF_2 decodes at a size reduced by a power-of-two factor, which saves
		// memory for small avatars; CircleBitmapDisplayer then draws the result as a circle.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.person_default)
				.showImageForEmptyUri(R.drawable.person_default)
				.showImageOnFail(R.drawable.person_default).cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new CircleBitmapDisplayer())
				.build();
		// Universal Image Loader needs this singleton to be initialised with a configuration
		// elsewhere before displayImage is called.
		imageLoader = ImageLoader.getInstance();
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
		// The position doubles as the id, so ids are not stable when comments are added or
		// removed.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Rows are inflated only when the list has no recycled view to offer.
		if(convertView == null){
			holder = new Holder();
			convertView = li.inflate(R.layout.activity_comment_item, null);
			holder.ivImg = (ImageView) convertView.findViewById(R.id.comment_iv_img);
			holder.tvName = (TextView) convertView.findViewById(R.id.comment_tv_name);
			holder.tvContent = (TextView) convertView.findViewById(R.id.comment_tv_content);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		CommentModel model = list.get(position);
		// The loader ties each load to its ImageView, so a recycled row shows this position's
		// avatar and not one still loading for an earlier position.
		imageLoader.displayImage(model.headpic, holder.ivImg, options);
		holder.tvName.setText(model.username);
		holder.tvContent.setText(model.content);
		return convertView;
	}
	
	static class Holder{
		ImageView ivImg;
		TextView tvName,tvContent;
	}

}
