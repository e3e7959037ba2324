/*
 * Shows the user's point total and which point-earning tasks are already done. getIntegral posts
 * to the point info endpoint, and its callback maps the reply into a PointDto and hands it to
 * initData, which paints the avatar, name, total and each task row. A done task shows its reward
 * in light yellow and its row is disabled. When a published-work result returns OK, that row is
 * marked and Config.myDataRefresh is raised so MineFragment reloads its counters.
 */
package com.nortebex.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelin.opp.im.activity.BasicActivity;
import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.utils.HttpServiceUtil;
import com.zenlelin.opp.im.utils.JsonResult;
import com.zenlelin.opp.im.widget.anotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nortebex.R;
import com.nortebex.config.Config;
import com.nortebex.dto.PointDto;
import com.nortebex.view.CircleBitmapDisplayer;

public class MineIntegralActivity extends BasicActivity implements View.OnClickListener, Handler.Callback{

	/**
	 * Identity passed in by MineFragment; "2" shows the comment task row.
	 */
	private String identity;
	/**
	 * Reply from the last successful load, read by initData.
	 */
	private PointDto point;
	/**
	 * Request code whose RESULT_OK reply marks the published-work task as done.
	 */
	private static final int PUBLISHEDWORK = 1;
	private DisplayImageOptions options;
	
	@ViewInject(id = R.id.mine_ll_item2)
	private RelativeLayout commentWork;
	@ViewInject(id = R.id.icon)
	private ImageView icon;
	@ViewInject(id = R.id.mine_tv_name)
	private TextView name;
	@ViewInject(id = R.id.mine_tv_integral)
	private TextView integral;
	@ViewInject(id = R.id.comment_work_score)
	private TextView commentScore;
	@ViewInject(id = R.id.back_btn)
	private ImageButton back;
	@ViewInject(id = R.id.published_work_layout)
	private RelativeLayout published_work;
	@ViewInject(id = R.id.published_work_situation)
	private TextView publishedScore;
	@ViewInject(id = R.id.loading)
	private RelativeLayout loading;
	@ViewInject(id = R.id.share_layout)
	private TextView shareLink;
	@ViewInject(id = R.id.share_score)
	private TextView shareScore;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_integral);
		identity = getIntent().getStringExtra("identity");
		// The default avatar shows while loading, for an empty URL and on failure; the image is
		// drawn as a circle.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.person_default)
		.showImageForEmptyUri(R.drawable.person_default)
		.showImageOnFail(R.drawable.person_default)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.displayer(new CircleBitmapDisplayer()).build();
		getIntegral();
	}
	
	private void getIntegral(){
		loading.setVisibility(View.VISIBLE);
		// No parameters are sent with this post.
		HttpServiceUtil.request(Config.newsPace + "/api/user/pointInfo", "post", null, new HttpServiceUtil.CallBack() {
			
			@Override
			public void callback(JsonResult result) {
				// Loading is hidden on every reply; only an OK status is parsed, anything else
				// shows a toast and keeps the current views.
				loading.setVisibility(View.GONE);
				if(CheckUtil.checkStatusOk(result.status)){
					point = result.get(PointDto.class);
					initData();
				}else{
					Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
	}

	/**
	 * Rows only ever move to the done state here: a false isSubWork or isShare leaves its row as
	 * it already was, while a false isCommen re-enables the comment row.
	 */
	private void initData() {
		ImageLoader.getInstance().displayImage(point.headpic, icon, options);
		name.setText(point.name);
		integral.setText("积分: " + point.point);
		// The comment row is shown only for identity "2"; for any other identity its visibility
		// stays as the layout sets it.
		if(CheckUtil.checkEquels(identity, "2")){
			commentWork.setVisibility(View.VISIBLE);
			if(point.isCommen){
				commentScore.setText("+1");
				commentScore.setTextColor(getResources().getColor(R.color.color_light_yellow));
				commentWork.setEnabled(false);
			}else{
				commentWork.setEnabled(true);
				commentWork.setOnClickListener(this);
			}
		}
		if(point.isSubWork){
			publishedScore.setText("+1");
			publishedScore.setTextColor(getResources().getColor(R.color.color_light_yellow));
			published_work.setEnabled(false);
		}
		if(point.isShare){
			shareScore.setText("+2");
			shareScore.setTextColor(getResources().getColor(R.color.color_light_yellow));
			shareLink.setEnabled(false);
		}
		// Listeners are attached on each load; onClick acts only on the back button, so taps on
		// the task rows do nothing here.
		back.setOnClickListener(this);
		published_work.setOnClickListener(this);
		commentWork.setOnClickListener(this);
		shareLink.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on each return so points earned elsewhere appear; onResume also follows
		// onCreate, so the first opening posts twice.
		getIntegral();
	}
    
	@Override
	public boolean handleMessage(Message msg) {
		// No messages are handled; returning false lets the Handler fall back to its own handling.
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK replies count, and request codes other than PUBLISHEDWORK are ignored.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case PUBLISHEDWORK:
				publishedScore.setText("+1");
				publishedScore.setTextColor(getResources().getColor(R.color.color_light_yellow));
				// Raises the shared flag that MineFragment.onResume checks before reloading its
				// counters.
				Config.myDataRefresh = true;
				published_work.setEnabled(false);
				break;
			default:
				break;
			}
		}
	}
}
