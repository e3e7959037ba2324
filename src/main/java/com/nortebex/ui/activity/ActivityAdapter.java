/*
 * Binds ActivityModel entries to list rows and reuses row views through a tagged Holder. Each
 * row's state is chosen by comparing the model's times with the current time: before pagerendtime
 * it is open for submissions and shows a submit button, before endtime it is in voting, and
 * otherwise it has ended. The submit button checks the stored "identity" preference before opening
 * ActivityPublicActivity. Images load through FinalBitmap, and one bitmap decoded in the
 * constructor is shared by every row.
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
import android.widget.Toast;

import com.nortebex.R;
import com.nortebex.model.ActivityModel;
import com.nortebex.utils.SPHelper;
import com.nortebex.utils.TimeUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 文件名称：ActivityAdapter.java
 * 内容摘要：兴趣榜活动
 */
public class ActivityAdapter extends BaseAdapter {

	private Activity context;
	private LayoutInflater li;
	
	private List<ActivityModel> list;
	
	private FinalBitmap fb;
	/**
	 * Decoded once here and reused by every row's display call, so rows never decode the resource
	 * again.
	 */
	private Bitmap bm;
	
	private SPHelper sp;
	
	public ActivityAdapter(Activity context, List<ActivityModel> list) {
		this.context = context;
		this.li = LayoutInflater.from(context);
		this.list = list;
		
		fb = FinalBitmap.create(context.getApplicationContext());// 初始化FinalBitmap模块
		bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.test_002);
		sp = SPHelper.make(context.getApplicationContext());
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
		// The position doubles as the id, so ids change whenever the list order changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// findViewById runs only when a row is first inflated; a recycled row gets its Holder back
		// from the view tag.
		Holder holder = null;
		if(convertView == null){
			holder = new Holder();
			convertView = li.inflate(R.layout.activity_item, null);
			holder.ivImg = (ImageView) convertView.findViewById(R.id.activity_item_iv_img);
			holder.tvContent = (TextView) convertView.findViewById(R.id.activity_item_tv_content);
			holder.tvIn = (TextView) convertView.findViewById(R.id.activity_item_tv_in);
			holder.tvState = (TextView) convertView.findViewById(R.id.activity_item_tv_vote);
			holder.tvStart = (TextView) convertView.findViewById(R.id.activity_item_tv_stat);
			holder.tvTime = (TextView) convertView.findViewById(R.id.activity_item_tv_end);
			holder.tvTake = (TextView) convertView.findViewById(R.id.activity_item_tv_take);
			holder.rlTime = (RelativeLayout) convertView.findViewById(R.id.activity_item_rl_time);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		final ActivityModel model = list.get(position);
	    fb.display(holder.ivImg, model.pic, 800,800, null, bm);
	    
	    // With a province the text reads "province:title"; without one it is the title alone.
	    if(model.provincename!=null){
	    	holder.tvContent.setText(model.provincename+":"+model.title);
	    }else{
	    	holder.tvContent.setText(model.title);
	    }
	    
	    // The times are compared with System.currentTimeMillis, so they are read as epoch
	    // milliseconds. If pagerendtime is still ahead the row is in submission state whatever
	    // endtime is; the voting branch is reached only after pagerendtime has passed and while
	    // endtime is still ahead.
	    if(model.pagerendtime>System.currentTimeMillis()){
	    	holder.rlTime.setVisibility(View.VISIBLE);
	    	holder.tvIn.setVisibility(View.VISIBLE);
	    	holder.tvIn.setText(model.workcount+"人已报名");
	    	holder.tvState.setText("征稿中");
	    	holder.tvState.setVisibility(View.VISIBLE);
	    	
	    	holder.tvTake.setText("投稿");
	    	holder.tvTake.setVisibility(View.VISIBLE);
	    	holder.tvTake.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// identity defaults to "1" when unset, so a missing value allows submission;
					// any other value shows the teacher message.
					if("1".equals(sp.getStringData("identity", "1"))){
						Intent in = new Intent(context,ActivityPublicActivity.class);
						// The id is turned into a String here, while the voting branch puts
						// model.id with its own type; each target activity must read it with the
						// matching getter.
						in.putExtra("id", model.id+"");
						context.startActivity(in);
						context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}else{
						Toast.makeText(context, "老师不能投稿哦", Toast.LENGTH_SHORT).show();
					}
					
				}
			});
	    	
	    }else if(model.endtime>System.currentTimeMillis()){
	    	holder.rlTime.setVisibility(View.VISIBLE);
	    	holder.tvIn.setVisibility(View.VISIBLE);
	    	holder.tvIn.setText(model.workcount+"人已报名");
	    	holder.tvState.setText("投票中");
	    	holder.tvState.setVisibility(View.VISIBLE);
	    	
	    	// Every branch sets visibility explicitly, because a recycled row keeps whatever state
	    	// the previous position left on it.
	    	holder.tvTake.setVisibility(View.GONE);
	    	holder.tvTake.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(context,ActivityVoteActivity.class);
					in.putExtra("id", model.id);
					in.putExtra("actId", model.id);
					in.putExtra("pic", model.pic);
					System.out.println("model.id"+model.id);
					context.startActivity(in);
					context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
	    }else{
	    	holder.rlTime.setVisibility(View.GONE);
	    	// INVISIBLE keeps tvIn's space in the layout, while GONE collapses the time area, the
	    	// button and the state label.
	    	holder.tvIn.setVisibility(View.INVISIBLE);
	    	holder.tvTake.setVisibility(View.GONE);
	    	
	    	holder.tvState.setVisibility(View.GONE);
	    	holder.tvState.setText("活动结束");
	    }
	    
		// Both labels always use pagerstarttime and starttime, whatever state was chosen above.
		holder.tvStart.setText("征稿时间:"+TimeUtil.getFormatDate(model.pagerstarttime));
		holder.tvTime.setText("活动时间:"+TimeUtil.getFormatDate(model.starttime));
		return convertView;
	}

	static class Holder{
		private ImageView ivImg;
		private TextView tvIn,tvStart,tvTime,tvState;
		private TextView tvTake,tvContent;
		private RelativeLayout rlTime;
	}
}
