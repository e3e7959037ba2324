/*
 * Shares a work item to WeChat, WeChat Moments or Sina Weibo through ShareSDK, then reports the
 * share to the server and closes. onCreate wires the buttons, and initShareData reads title,
 * message, workId and imageUri from the intent extras and preloads the image into the bitmap field
 * behind the loading dialog. Each share method uses the launcher icon if that bitmap is still null
 * and links to Config.newsPace plus the work page path for workId. On success it calls
 * shareCallBack, which shows the same dialog again, posts the share result and finishes the
 * activity.
 */
package com.zenlelin.opp.im.activity.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.nortebex.config.Config;
import com.zenlelin.opp.im.R;
import com.zenlelin.opp.im.activity.BasicActivity;
import com.zenlelin.opp.im.dialog.DialogLoading;
import com.zenlelin.opp.im.utils.ClippingPicture;
import com.zenlelin.opp.im.utils.ContantsUtil;
import com.zenlelin.opp.im.utils.HttpServiceUtil;
import com.zenlelin.opp.im.utils.JsonResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

public class ShareActivity extends BasicActivity implements View.OnClickListener{
	private Button cancel;
	private Button friendsBtn;
	private Button wechartBtn;
	private Button sinaBtn;
	private Activity context;
	private String title;
	private Bitmap bitmap;
	private String message;
	private String workId;
	private String image;
	/**
	 * Shared by the image preload and shareCallBack, and shown on the UI thread in both.
	 */
	private DialogLoading loading;
	private DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_layout);
		cancel = (Button) findViewById(R.id.cancel);
		friendsBtn = (Button) findViewById(R.id.friends);
		wechartBtn = (Button) findViewById(R.id.wechart);
		sinaBtn = (Button) findViewById(R.id.sina);
		context = this;
		loading = new DialogLoading(context);
		cancel.setOnClickListener(this);
		friendsBtn.setOnClickListener(this);
		sinaBtn.setOnClickListener(this);
		wechartBtn.setOnClickListener(this);
		initShareData();
	}
	
	private void initShareData(){
		// Requires the launching intent to carry extras; a missing title, message, workId or
		// imageUri key reads as null.
		Bundle bundle = getIntent().getExtras();
		title = bundle.getString("title");
		message = bundle.getString("message");
		workId = bundle.getString("workId");
		image = bundle.getString("imageUri");
		// Caching is turned off for this preload, so the image is loaded again each time the
		// screen opens.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(false)
				.cacheOnDisc(false).build();
		// The dialog stays up until onLoadingComplete, which dismisses it and stores the loaded
		// bitmap, or until the loading fails or is cancelled.
		loading.show();
		ImageLoader.getInstance().loadImage(image, options, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// Failure or cancellation only dismisses the dialog; bitmap stays null, and the
				// share methods then use the launcher icon.
				loading.dismiss();
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				bitmap = loadedImage;
				loading.dismiss();
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				loading.dismiss();
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Dispatches by view id; cancel just closes the activity with the exit animation set in
		// finish().
		if(view.getId() == R.id.cancel){
			finish();
		}else if(view.getId() == R.id.friends){
			shareFriends();
		}else if(view.getId() == R.id.sina){
			shareSina();
		}else if(view.getId() == R.id.wechart){
			shareWechart();
		}
	}
	
	/**
	 * Builds QZone params from fixed literals rather than the intent fields; on completion it
	 * shows a toast and runs shareCallBack, and errors or cancels are ignored.
	 */
	private void shareQQ(){
		QZone.ShareParams sp = new QZone.ShareParams();
		sp.setTitle("测试分享的标题");
		sp.setTitleUrl("http://sharesdk.cn");
		sp.setText("测试分享的文本");
		sp.setImageUrl("http://www.someserver.com/测试图片网络地址.jpg");
		sp.setSite("示例站点");
		sp.setSiteUrl("发布分享网站的地址");
		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		qzone.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				
			}
			
			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> data) {
				Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
				shareCallBack();
			}
			
			@Override
			public void onCancel(Platform platform, int action) {
				
			}
		});
		qzone.share(sp);
	}
	
	private void shareSina(){
		if(bitmap == null){
			bitmap = ClippingPicture.decodeBitmapResourse(context,R.drawable.ic_launcher);
		}
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		// Weibo shares plain text: the message is followed directly by the link with no separator,
		// so message "Hi" and workId "7" give "Hi" + Config.newsPace + "/work/index?workId=7".
		sp.setText(message +Config.newsPace+ "/work/index?workId=" + workId);
		sp.setTitle(title);
		sp.setUrl(Config.newsPace + "/work/index?workId=" + workId);
		sp.setTitleUrl(Config.newsPace + "/work/index?workId=" + workId);
		sp.setShareType(Platform.SHARE_TEXT);
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int action, final Throwable exception) {
				// The error toast is posted through runOnUiThread so it is shown on the UI thread
				// whichever thread calls the listener.
				ShareActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(context, exception.getLocalizedMessage(), 2000).show();
					}
				});
			}
			
			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> data) {
				shareCallBack();
			}
			
			// Cancelling does nothing, so the activity stays open; only completion leads to
			// shareCallBack.
			@Override
			public void onCancel(Platform platform, int action) {
				
			}
		});
		weibo.share(sp);
	}
	
	private void shareWechart(){
		// Uses the launcher icon when the preload has not produced a bitmap yet or has failed.
		if(bitmap == null){
			bitmap = ClippingPicture.decodeBitmapResourse(context,R.drawable.ic_launcher);
		}
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.setText(message);
		sp.setTitle(title);
		sp.setUrl(Config.newsPace + "/work/index?workId=" + workId);
		sp.setImageData(bitmap);
		sp.setTitleUrl(Config.newsPace + "/work/index?workId=" + workId);
		sp.setImageUrl(Config.newsPace + "/work/index?workId=" + workId);
		// Shares as a web page: the bitmap becomes the image data, and url, titleUrl and imageUrl
		// all point to the work page.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		Platform wechart = ShareSDK.getPlatform(Wechat.NAME);
		wechart.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int action, final Throwable exception) {
				ShareActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(context, exception.getLocalizedMessage(), 2000).show();
					}
				});
			}
			
			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> data) {
				shareCallBack();
			}
			
			@Override
			public void onCancel(Platform platform, int action) {
				
			}
		});
		wechart.share(sp);
	}
	
	private void shareFriends(){
		if(bitmap == null){
			bitmap = ClippingPicture.decodeBitmapResourse(context,R.drawable.ic_launcher);
		}
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		sp.setText(message);
		sp.setTitle(title);
		sp.setImageData(bitmap);
		sp.setUrl(Config.newsPace + "/work/index?workId=" + workId);
		sp.setImageUrl(Config.newsPace + "/work/index?workId=" + workId);
		// Same web-page share as shareWechart but to Moments and without a titleUrl; errors are
		// also printed to stderr before the toast.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		Platform wechart = ShareSDK.getPlatform(WechatMoments.NAME);
		wechart.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int action, final Throwable exception) {
				exception.printStackTrace();
				ShareActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(context, exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> data) {
				shareCallBack();
			}
			
			@Override
			public void onCancel(Platform platform, int action) {
				
			}
		});
		wechart.share(sp);
	}
	
	/**
	 * The dialog is shown via runOnUiThread because this runs from the platform listeners'
	 * onComplete callbacks. It then posts status 1 and the current userno to the share-return
	 * endpoint.
	 */
	private void shareCallBack(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loading.show();
			}
		});
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("status", 1);
		params.put("userno", ContantsUtil.userno);
		HttpServiceUtil.request(Config.newsPace + "/api/user/shareReturn", "post", params,new HttpServiceUtil.CallBack() {
			
			@Override
			public void callback(JsonResult result) {
				// Runs on any response without checking result: the dialog closes, a success toast
				// shows and the activity finishes.
				loading.dismiss();
				Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
	
	@Override
	public void finish() {
		super.finish();
		context.overridePendingTransition(R.anim.anim_null, R.anim.push_bottom_out);
	}
	
}
