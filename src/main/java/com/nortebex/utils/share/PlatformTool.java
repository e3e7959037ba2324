/*
 * Sends share content from an Activity to WeChat, QQ/Qzone or Sina Weibo, chosen by a platform
 * code that the constructor stores and uses to pick the matching app id. The text-only share and
 * the text-plus-link share both switch on that code and hand off to per-platform senders, which
 * build the SDK message and call the SDK with the stored id. For Weibo, the link share first reads
 * a saved access token; if it is empty or expired it starts authorization, and the inner
 * AuthListener saves the new token and then posts. Static fields on Constant carry the WeChat and
 * Weibo keys and the Weibo token between calls.
 */
package com.nortebex.utils.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.nortebex.R;
import com.nortebex.config.Config;
import com.nortebex.config.Constant;
import com.nortebex.utils.FileUtil;
import com.nortebex.utils.ImageUtil;
import com.nortebex.utils.SPHelper;

import java.util.ArrayList;

/**
 * 各平台分享
 * 
 */
public class PlatformTool {
	// 微信的id
	private  String weChatId = "YOUR_WECHAT_APP_ID";
	// QQ的id
	private  String qqId = "YOUR_QQ_APP_ID";
	// 新浪微博的id
	private  String sinaId = "YOUR_SINA_APP_KEY";

	/**
	 * App id chosen by the constructor from the platform code; it stays null for a code no case
	 * matches.
	 */
	private String appid;
	private Activity act;
	
	// 新浪微博授权范围
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";

	// 回调地址
	public static final String redirect_url = "https://api.weibo.com/oauth2/default.html";

	/** 新浪微博 SSO 授权 */
	public SsoHandler mSsoHandler;

	// 平台：0、1 微信，2 QQ好友，3 QQ空间，4 新浪微博
	private int platform;
	// 缩略图的像素
	private static final int THUMB_SIZE = 150;

	/**
	 * Only the WeChat and Weibo branches also publish the id to Constant; sendWeibo later reads
	 * Constant.sinaKey, so a Weibo send relies on that key having been set here.
	 */
	public PlatformTool(int platform,Activity act) {
		super();
		this.platform = platform;
		this.act=act;
		switch (platform) {
		case Constant.WeChat:
		case Constant.WeChatMoments:
			appid = weChatId;
			Constant.wechatKey = appid;
			break;
		case Constant.QQ:
		case Constant.QZone:
			appid = qqId;
			break;
		case Constant.SinaWeibo:
			appid = sinaId;
			Constant.sinaKey = appid;
			break;
		}
	}

	
	/**
	 * 分享文本
	 */
	public boolean share(String text) {
		// Null or empty text ends the call before any SDK work; every path returns false, so the
		// result never reports whether a share went out.
		if (text == null || text.length() == 0)
			return false;
		System.out.println("text platform->"+platform);
		switch (platform) {
		// 微信
		case Constant.WeChat:
			// 初始化一个WXImageObject对象
			Bitmap bmp = BitmapFactory.decodeResource(act.getResources(), R.drawable.ic_launcher);
			// For WeChat the message carries the launcher icon as its image and a fixed title; the
			// text argument is not placed in it, and it goes out through sendResp as a
			// GetMessageFromWX response.
			WXImageObject imgObj = new WXImageObject(bmp);
			// 用WXImageObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			msg.title = "发一个图片,一个心情";
			// The 150 by 150 thumbnail is scaled before the full bitmap is recycled, since
			// recycling first would leave nothing to scale.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
					THUMB_SIZE, true);
			bmp.recycle();
			msg.thumbData = ImageUtil.Bitmap2Bytes(thumbBmp,true);
			GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
			resp.transaction = buildTransaction("img");
			resp.message = msg;

			IWXAPI api;
			api = WXAPIFactory.createWXAPI(act, appid);
			api.sendResp(resp);
			break;
		case Constant.SinaWeibo:
			// 1. 初始化微博的分享SDK对象
			IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(act,
					appid);
			mWeiboShareAPI.registerApp();
			TextObject textObject = new TextObject();
			textObject.text = text;
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			weiboMessage.textObject = textObject;
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// The current time in milliseconds is the transaction id; at time 1000 it is "1000".
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			mWeiboShareAPI.sendRequest(request);//分享文本
			break;
		case Constant.WeChatMoments:
		// WeChat Moments, QQ and Qzone have no text-only branch and send nothing here.
		case Constant.QQ://QQ好友
		case Constant.QZone://QQ空间
			break;
		default:
			break;
		}

		return false;
	}

	/**
	 * 分享文本跟链接
	 * @param text 文本
	 * @param path 链接
	 */
	public boolean share(String text, String path,String desc) {
		// Only path is checked; text and desc may be null or empty. Every branch returns false,
		// including after a send.
		if (path == null || path.length() == 0)
			return false;
		System.out.println("img platform->"+platform);
		switch (platform) {
		// 微信
		case Constant.WeChat:
		case Constant.WeChatMoments:
			sendToWeChat(platform,text, path,desc);
			break;
		case Constant.QQ://QQ好友
		case Constant.QZone://QQ空间
			sendToQQ(platform,text, path, desc);
			break;
		case Constant.SinaWeibo:
			// 从SharedPreferences中读取上次已保存好 AccessToken 等信息
			Oauth2AccessToken mAccessToken = AccessTokenKeeper
					.readAccessToken(act);
			// Token and expiry are copied to static Constant fields so AuthListener and other code
			// see the same values.
			Constant.access_token = mAccessToken.getToken();
			Constant.access_time = mAccessToken.getExpiresTime();
			System.out.println("access_token->"+Constant.access_token);
			// 如果是access_token为空或者过期就授权
			if ("".equals(Constant.access_token)
					|| Constant.access_time <= System.currentTimeMillis()) {// 未授权
				// An empty token, or an expiry at or before now, counts as unauthorized: expiry
				// 5000 with now 5000 triggers authorization.
				WeiboAuth mWeiboAuth = new WeiboAuth(act, appid,redirect_url,SCOPE);
				// When the boolean preference "sina_exit" is true, SSO authorization runs and the
				// method returns at once; the post happens later in AuthListener.onComplete.
				if(SPHelper.make(act.getApplicationContext()).getBooleanData("sina_exit", false)){
				    mSsoHandler = new SsoHandler(act, mWeiboAuth);
				    mSsoHandler.authorize(new AuthListener(act,text,path,desc));
				    return false;
				}
				// 未安装微博客户端时走网页授权
				System.out.println(appid+"-appKey->"+Constant.sinaKey);
				System.out.println("RedirectUrl->"+redirect_url);
				// Otherwise web authorization runs with the same listener, which also calls
				// sendWeibo on success.
				mWeiboAuth.anthorize(new AuthListener(act,text,path,desc));
			} else {// 已授权
				// 授权了就分享
				if (SPHelper.make(act.getApplicationContext()).getBooleanData("sina_exit", false)) {
					// With a valid token the post is sent only when "sina_exit" is true; otherwise
					// a toast asks the user to install the Weibo client.
					sendWeibo(text,path,desc);
				} else {
					Toast.makeText(act, "请先安装微博客户端", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}

		return false;
	}

	// 微信的分享
	private boolean sendToWeChat(int plat,String title, String shareUrl, String desc) {
		WXWebpageObject webpage = new WXWebpageObject();
		// The shared URL is Config.url with the given path appended, so path is expected to be
		// relative to that base.
		webpage.webpageUrl = Config.url + shareUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;// 分享标题
		msg.description = desc;// 分享描述

		Bitmap bmp = BitmapFactory.decodeResource(act.getResources(), R.drawable.ic_launcher);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
				THUMB_SIZE, true);
		bmp.recycle();
		msg.thumbData = ImageUtil.Bitmap2Bytes(thumbBmp,true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// buildTransaction("img") at time 1000 yields "img1000".
		req.transaction = buildTransaction("img");
		req.message = msg;
		// 微信场景：0 会话，1 朋友圈
		if (plat==Constant.WeChat)
			req.scene = 0;
		else
			req.scene = 1;
		
		IWXAPI api;
		api = WXAPIFactory.createWXAPI(act, appid);
		// The installed WeChat's supported API level must reach TIMELINE_SUPPORTED_VERSION; below
		// it a toast is shown and false returned without registering or sending. Only this path
		// returns sendReq's result, which share() does not pass on.
		if (api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {// 微信版本太低
			Toast.makeText(act, "微信版本太低，请先更新微信", Toast.LENGTH_LONG).show();
			return false;
		} else {
			// 将该app注册到微信
			api.registerApp(appid);
			return api.sendReq(req);
		}
	}

	// qq分享回调
	private IUiListener tencentUiListener;

	public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	// QQ的分享
	private void sendToQQ(final int plat,String title, String shareUrl, String desc) {
	    Bundle params = new Bundle();
	    // The path goes in as targetUrl unchanged, whereas the WeChat sender prefixes Config.url.
	    params.putString("targetUrl", shareUrl);
	    params.putString("title", title);
	    params.putString("summary", desc);
	    Tencent tencent = Tencent.createInstance(appid, act.getApplicationContext());
	    // QQ friends get one local image path under imageLocalUrl; Qzone gets a list under
	    // imageUrl; both name the same file below FileUtil.getSDPath().
	    if(plat==Constant.QQ){
		    params.putString("imageLocalUrl", FileUtil.getSDPath() + "/interest/logo/" + "ppmoney.png");
		    tencent.shareToQQ(act, params, tencentUiListener);
	    }else{
	        ArrayList<String> list = new ArrayList<String>();
	        list.add(FileUtil.getSDPath() + "/interest/logo/" + "ppmoney.png");
	        params.putStringArrayList("imageUrl", list);
	        tencent.shareToQzone(act, params, tencentUiListener);
	    }
	}

	// 调用新浪微博进行分享
	private void sendWeibo(String text, String path, String desc) {
		// The key comes from Constant.sinaKey, not this instance's appid.
		IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(act,
				Constant.sinaKey);
		mWeiboShareAPI.registerApp();

		Bitmap bmp = BitmapFactory.decodeResource(act.getResources(), R.drawable.ic_launcher);
		// 初始化微博对象
		ImageObject imageObject = new ImageObject();
		// The launcher icon is the image, path becomes its action URL and desc its title; the text
		// argument is not included.
		imageObject.setImageObject(bmp);
		imageObject.actionUrl = path;
		imageObject.title = desc;
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.imageObject = imageObject;
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		mWeiboShareAPI.sendRequest(request);
	}

	// 微信初始化事务
	private String buildTransaction(final String type) {
		// A null type yields just the millisecond timestamp; otherwise the type is prefixed to it.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@SuppressLint("NewApi")
	private class AuthListener implements WeiboAuthListener{
        private Context cxt;
        private String text;
        private String path;
        private String content;
        
		public AuthListener(Context cxt, String text, String path, String content) {
			super();
			this.cxt = cxt;
			this.text = text;
			this.path = path;
			this.content = content;
		}

		/**
		 * Errors and cancel do nothing, so a failed or cancelled authorization ends silently.
		 */
		@Override
		public void onWeiboException(WeiboException e) {
			 
		}

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			Log.e("ppshare", "valid-->"+mAccessToken.isSessionValid());
	        // A valid session is persisted with AccessTokenKeeper and mirrored into Constant
	        // before posting, so the next share() finds a token and skips authorization until it
	        // expires.
	        if (mAccessToken.isSessionValid()) {
	            // 保存 Token 到 SharedPreferences
	            AccessTokenKeeper.writeAccessToken(cxt, mAccessToken);
	            Constant.access_token = mAccessToken.getToken();
	            Constant.access_time = mAccessToken.getExpiresTime();
	            sendWeibo(text, path, content);
	        } else {
	            // 授权失败时返回 code
	            String code = values.getString("code", "");
	            Toast.makeText(cxt, "签名不正确"+code,
	                    Toast.LENGTH_SHORT).show();
	        }
		}

		@Override
		public void onCancel() {
		}
	}

	public int getPlatform() {
		return platform;
	}

	/**
	 * Changes the code that share() switches on; appid remains the one picked in the constructor.
	 */
	public void setPlatform(int platform) {
		this.platform = platform;
	}


	public IUiListener getTencentUiListener() {
		return tencentUiListener;
	}


	public void setTencentUiListener(IUiListener tencentUiListener) {
		this.tencentUiListener = tencentUiListener;
	}

}
