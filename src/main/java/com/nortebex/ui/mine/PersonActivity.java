/*
 * Shows another user's profile page: a header with their details above a paged ListView of their
 * works or reviews, with praise, comment and share actions on each listed work. onCreate builds
 * the header and list and starts both the list and profile requests. Each API request in this
 * class goes through sendRequest, whose which code comes back in the callback to choose how the
 * JSON reply is applied. The profile reply sets type and reloads page one, and the tab clicks, the
 * scroll listener and the callbacks all share type, page, isLast and isRequest. HomeAdapter
 * reports item actions through the Handler to handleMessage, which stores the item index in
 * position for the comment and share dialogs.
 */
package com.nortebex.ui.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.nortebex.R;
import com.nortebex.common.BaseActivity;
import com.nortebex.config.Config;
import com.nortebex.config.Constant;
import com.nortebex.http.AjaxCallBack;
import com.nortebex.http.AjaxParams;
import com.nortebex.http.FinalHttp;
import com.nortebex.http.entryhandler.HttpResult;
import com.nortebex.model.CommentModel;
import com.nortebex.model.HomeModel;
import com.nortebex.model.TeacherModel;
import com.nortebex.ui.home.HomeAdapter;
import com.nortebex.utils.DialogUtil;
import com.nortebex.utils.SPHelper;
import com.nortebex.utils.share.PlatformTool;
import com.nortebex.view.CircleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonActivity extends BaseActivity implements Handler.Callback,AbsListView.OnScrollListener,IWeiboHandler.Response{

	private ImageView ivFace, ivBack, ivSex;
	private TextView tvName, tvSign, tvHobby, tvAddr, tvItem1, tvItem2;
	/**
	 * sendRequest reads this for the list request: 1 adds activity_id and 2 switches to the review
	 * URL; showDataToView and the tab clicks set it.
	 */
	private int type;// 列表类型 0：作品 1：活动作品 2：点评
	private Activity activity;
	private String userno;
	/**
	 * Null until the profile reply arrives, so a second-tab click before then picks type 2.
	 */
	private String identity_id;// 用户身份 1：用户 其他：老师

	private String listUrl = Config.namesPace + "api/getworkcontent.php";
	private String personUrl = Config.namesPace + "api/getmydata.php";
	private String pointUrl = Config.namesPace + "api/getcommentwork.php";
	private String commentUrl = Config.namesPace + "api/add_comment.php";
	private String praiseUrl = Config.namesPace + "api/praise.php";
	private List<HomeModel> list = new ArrayList<HomeModel>();
	private HomeAdapter adapter;
	private ListView lv;
	private TextView tvSend;
	private EditText etInput;

	private SPHelper sp;
	private Handler handler;
	private Dialog dialog, shareDialog;
	/**
	 * Index in list of the work the comment or share dialog acts on, set in handleMessage before
	 * the dialog is shown.
	 */
	private int position;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Last list page requested; raised before a scroll load and lowered again when that load
	 * fails, so a retry asks for the same page.
	 */
	private int page;
	/**
	 * Set once the loaded rows reach the server's totalcount or a page comes back empty, which
	 * stops scroll loads until page one is loaded again.
	 */
	private boolean isLast;
	/**
	 * Set by onScroll when the last row is visible and read by onScrollStateChanged.
	 */
	boolean isBottom;
	
	//分享
	private IWeiboShareAPI mWeiboShareAPI;
	/**
	 * Kept in a field, unlike the WeChat tools, so onActivityResult can pass the Weibo sign-on
	 * result to its handler.
	 */
	public PlatformTool pt;

	@SuppressLint("InflateParams") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_activity);

		sp = SPHelper.make(getApplicationContext());
		activity = this;

		View head = getLayoutInflater().inflate(R.layout.person_head, null);
		userno = getIntent().getStringExtra("userno");

		ivFace = (ImageView) head.findViewById(R.id.mine_iv_face);
		ivBack = (ImageView) head.findViewById(R.id.mine_iv_back);
		ivSex = (ImageView) head.findViewById(R.id.mine_iv_sex);
		ivBack.setOnClickListener(this);
		tvName = (TextView) head.findViewById(R.id.mine_tv_name);
		tvSign = (TextView) head.findViewById(R.id.mine_tv_sign);
		tvHobby = (TextView) head.findViewById(R.id.mine_tv_hobby);
		tvAddr = (TextView) head.findViewById(R.id.mine_tv_addr);
		tvItem1 = (TextView) head.findViewById(R.id.mine_tv_item1);
		tvItem1.setOnClickListener(this);
		tvItem2 = (TextView) head.findViewById(R.id.mine_tv_item2);
		tvItem2.setOnClickListener(this);

		System.out.println("identity->"+getIntent().getStringExtra("identity"));
		if("1".equals(getIntent().getStringExtra("identity"))){
			//拿到对方的身份信息，判断显示练习作品和活动作品
			tvItem1.setText("练习作品");
			tvItem2.setText("活动作品");
		}else{
			tvItem1.setText("作品");
			tvItem2.setText("点评");
		}
		
		initOption();
		lv = (ListView) findViewById(R.id.common_lv);
		handler = new Handler(this);
		adapter = new HomeAdapter(this, list, handler);
		// The header becomes row 0, so totalItemCount in onScroll counts it; on older Android
		// versions addHeaderView must come before setAdapter.
		lv.addHeaderView(head);
		lv.setAdapter(adapter);
		lv.setOnScrollListener(this);

		// The list request uses type 0, the field default; the profile reply later resets type and
		// reloads page one.
		sendRequest(0, 1, null);// 列表的请求
		sendRequest(1, 1, null);// 个人资料
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The Weibo client returns to this activity with a new intent; the API object is rebuilt
		// and the response goes to onResponse. With no app key set, the response is ignored.
		System.out.println("mWeiboShareAPI null->"+(mWeiboShareAPI == null));
		if(Constant.sinaKey != null){
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, Constant.sinaKey);
			mWeiboShareAPI.handleWeiboResponse(intent, this);
		}
	}
	
	private void initOption() {
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new CircleBitmapDisplayer()).build();// 构建完成
		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * True from the start of sendRequest until its callback; the tab clicks, comment send and
	 * scroll loader check it before starting another request.
	 */
	private boolean isRequest;
	
	/**
	 * which picks the request: 0 list, 1 profile, 2 praise, 3 comment. page_num is a page number
	 * for 0 but the work's index in list for 2 and 3, and input is the comment text. which is
	 * passed to post and returns as t.which in onSuccess and as the first argument of onFailure.
	 */
	private void sendRequest(int which,int page_num,String input){
		isRequest = true;
		showLoading();
		AjaxParams params = new AjaxParams();
		//which:0 列表 1：个人资料 2：点赞 3：评论
		String url = null;
		switch (which) {
		case 0://列表
			if(type == 1)
				params.put("activity_id", "1");
			params.put("myuserno", sp.getStringData("userno", ""));
			params.put("userno", userno);
			params.put("isshow", "1");
			params.put("page", page_num + "");
			params.put("pagesize", "10");
			url = listUrl;
			if(type == 2)
				url = pointUrl;
			break;
		case 1://个人资料
			params.put("userno", userno);
			url = personUrl;
			break;
		case 2://点赞
			params.put("userno", sp.getStringData("userno", ""));
			// Example: praising the item at index 3 calls sendRequest(2, 3, null), so workid is
			// list.get(3).id.
			params.put("workid", list.get(page_num).id);
			url = praiseUrl;
			break;
		case 3://评论
			params.put("userno", sp.getStringData("userno", ""));
			params.put("workid", list.get(page_num).id);
			params.put("content", input);
			params.put("p_userno", "0");
			params.put("type", "1");
			url = commentUrl;
			break;
		}
		FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {
			
			@Override
			public void onFailure(int which, Throwable throwable) {
				isRequest = false;
				dismissLoading();
				// A failed scroll load rolls back the increment: if page 3 fails, page returns to
				// 2 and the next scroll asks for 3 again. Page 1 is never lowered.
				if(which == 0 && page > 1)
					page --;
				Toast.makeText(PersonActivity.this, "网络有误", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(HttpResult t) {
				System.out.println("HttpResult->"+t.baseJson);
				isRequest = false;
				dismissLoading();
				JSONObject obj;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(PersonActivity.this, "数据解析有误", Toast.LENGTH_SHORT).show();
					if(t.which == 0 && page > 1)
						page --;
					return;
				}
				// Resultcode 9 marks success; any other value shows the server's msg text.
				if (obj.optInt("resultcode") == 9) {
					if(t.which == 0){//列表
						Gson gson = new Gson();
						List<HomeModel> lst = gson.fromJson(obj.optString("result"),
								new TypeToken<List<HomeModel>>() {}.getType());
						if(page_num == 1){//第一页时重置分页状态
							page = 1;
							isLast = false;
							list.clear();
						}
						if(lst.size() != 0){
							list.addAll(lst);
							// totalcount on the reply's first row is the server total. With 25
							// works and pagesize 10, pages 1 to 3 give 10, 20 and 25 rows, and the
							// third page sets isLast.
							if(list.size() >= lst.get(0).totalcount)
								isLast = true;
						}else{//分页最后一页没有数据的情况
							isLast = true;
						}
						adapter.notifyDataSetChanged();
					}else if(t.which == 1){//个人资料
						Gson gson = new Gson();
						TeacherModel model = gson.fromJson(obj.optString("result"),
								TeacherModel.class);
						if (model != null)
							showDataToView(model);
					}else if(t.which == 2){
						// page_num is the item index here; the count and flag change locally
						// without reloading the list.
						if (list.get(page_num).ispraise == 0) {//点赞
							list.get(page_num).praise++;
							Toast.makeText(activity, "点赞成功", Toast.LENGTH_SHORT).show();
							list.get(page_num).ispraise = 1;
						}else{//取消点赞
							list.get(page_num).praise--;
							Toast.makeText(activity, "取消点赞成功", Toast.LENGTH_SHORT).show();
							list.get(page_num).ispraise = 0;
						}
						adapter.notifyDataSetChanged();
					}else if(t.which == 3){//评论
						// The new comment is built from the typed text and the stored user data,
						// not read back from the server, and placed first in commentarr;
						// createtime is in Unix seconds.
						CommentModel cm = new CommentModel();
						cm.content = input;
						cm.identity_id = sp.getStringData("identity", "1");
						cm.username = sp.getStringData("username", "1");
						cm.createtime = (int) (System.currentTimeMillis()/1000);
						list.get(page_num).comments++;
						list.get(page_num).commentarr.add(0,cm);
						Toast.makeText(activity, "评论成功", Toast.LENGTH_SHORT).show();
						adapter.notifyDataSetChanged();
					}
				} else {
					if(t.which == 0 && page > 1)
						page --;
					Toast.makeText(PersonActivity.this, obj.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		}, which);
	}

	private void showDataToView(TeacherModel model) {
		imageLoader
				.displayImage(Config.url + model.headpic, ivFace, options);
		tvName.setText(model.username);
		tvSign.setText(model.signature);
		// Only the value 女 changes the sex icon; otherwise the layout's default image stays.
		if ("女".equals(model.sex))
			ivSex.setImageResource(R.drawable.mine_female);
		identity_id = model.identity_id;
		// Identity 1 shows hobby and home address and makes the second tab the activity-works
		// list; any other identity shows subject and teaching address and makes it the review
		// list.
		if ("1".equals(model.identity_id)) {
			type = 1;
			tvHobby.setText("爱好：" + model.hobby);
			tvAddr.setText("地址：" + model.cityname + model.zonename + model.address);
		} else {
			type = 2;
			String[] subject_str = { "美术", "音乐", "其他" };
			// Subjects 1 to 3 index the array from zero, so subject 2 gives 音乐; other values leave
			// the hobby text unchanged.
			if(model.subject > 0 && model.subject < 4)
				tvHobby.setText("科目：" + subject_str[model.subject - 1] + model.tc_content);
			tvAddr.setText("授课地址：" + model.tc_cityname + model.tc_zonename
							+ model.tc_address);
		}
		// The profile has set the list type, so the list starts again under it and the next pages
		// come from the same list.
		sendRequest(0, 1, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_iv_back:
			doFinish();
			break;
		case R.id.dialog_tv_send://评论
			// Trimming makes whitespace-only text count as empty. While another request runs, the
			// click is ignored and the dialog stays open with its text.
			String input = etInput.getText().toString().trim();
			if("".equals(input)){
				Toast.makeText(activity, "说点什么吧！", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!isRequest){
				dialog.dismiss();
				sendRequest(3,position,input);
			}
			break;
		case R.id.dialog_share_tv_cancel:
			shareDialog.dismiss();
			break;
		// 分享
		case R.id.dialog_share_tv_sina:
			//新浪微博
			pt = new PlatformTool(Constant.SinaWeibo, activity);
			// The link is the work's video URL when present; otherwise pic, which may hold several
			// comma-separated image URLs, supplies its first entry, so a.jpg,b.jpg gives a.jpg.
			String url_sina = list.get(position).vurl;
			System.out.println("dialog_share_tv_sina...");
			if(url_sina == null || "".equals(url_sina)){
				url_sina = list.get(position).pic;
				String[] pics_sina = null;
				if(url_sina != null && url_sina.contains(",")){
					pics_sina = url_sina.split(",");
					url_sina = pics_sina[0];
				}
			}
			pt.share("兴趣帮作品分享", url_sina, list.get(position).title);
			shareDialog.dismiss();
			break;
		case R.id.dialog_share_tv_wechat:
			//微信好友
			PlatformTool wechat = new PlatformTool(Constant.WeChat,activity);
			String url_wechat = list.get(position).vurl;
			System.out.println("dialog_share_tv_wechat...");
			if(url_wechat == null || "".equals(url_wechat)){
				url_wechat = list.get(position).pic;
				String[] pics_wechat = null;
				if(url_wechat != null && url_wechat.contains(",")){
					pics_wechat = url_wechat.split(",");
					url_wechat = pics_wechat[0];
				}
			}
			wechat.share("兴趣帮作品分享", url_wechat, list.get(position).title);
			shareDialog.dismiss();
			break;
		case R.id.dialog_share_tv_friend:
			//微信朋友圈
			System.out.println("dialog_share_tv_friend...");
			PlatformTool moments = new PlatformTool(Constant.WeChatMoments,activity);
			String url = list.get(position).vurl;
			String[] pics = null;
			if(url == null || "".equals(url)){
				url = list.get(position).pic;
				if(url != null && url.contains(",")){
					pics = url.split(",");
					url = pics[0];
				}
			}
			moments.share("兴趣帮作品分享", url, list.get(position).title);
			shareDialog.dismiss();
			break;
		case R.id.mine_tv_item1://练习作品
			tvItem1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
					R.drawable.mine_line);
			tvItem2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			// Type 0 lists practice works for any identity; while another request runs, no reload
			// starts and the old rows stay under the new tab highlight.
			type = 0;
			if(!isRequest)
				sendRequest(0, 1, null);
			break;
		case R.id.mine_tv_item2:
			tvItem2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
					R.drawable.mine_line);
			tvItem1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			// identity_id comes from the profile reply, so this picks the same type that
			// showDataToView chose.
			if("1".equals(identity_id)){
				type = 1;
			}else{
				type = 2;
			}
			if(!isRequest)
				sendRequest(0, 1, null);
			break;
		}
		super.onClick(v);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// msg.what comes from HomeAdapter (0 praise, 1 comment, 2 share), and arg1 is the item's
		// index in list.
		switch (msg.what) {
		case 0:// 赞
			HomeModel model = list.get(msg.arg1);
			// The praise request is sent only while the item is not yet praised.
			if (model.ispraise == 0)
				sendRequest(2, msg.arg1, null);
			break;
		case 1:// 评论
			position = msg.arg1;
			// The input dialog is built once and reused, and its text box is emptied each time it
			// is shown.
			if (dialog == null) {
				View v = activity.getLayoutInflater().inflate(
						R.layout.dialog_input_view, null);
				tvSend = (TextView) v.findViewById(R.id.dialog_tv_send);
				tvSend.setOnClickListener(this);
				etInput = (EditText) v.findViewById(R.id.dialog_et_input);
				dialog = new DialogUtil().popuWinDialog(v, activity);
			}
			dialog.show();
			etInput.setText("");
			break;
		case 2:// 分享
			position = msg.arg1;
			if(shareDialog == null){
				shareDialog = new DialogUtil().shareDialog(activity, this);
			}
			shareDialog.show();
			break;
		}
		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: with rows 5 to 10 visible out of 11 (header included), 5 + 6 >= 11, so the list
		// counts as at the bottom.
		isBottom = ((firstVisibleItem + visibleItemCount) >= totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll-state change fetches the next page, but only at the bottom, with pages left
		// and no request running.
		if(isBottom && !isLast && !isRequest){
			page ++;
			sendRequest(0, page, null);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result of the Weibo authorization screen opened by the last Weibo
		// PlatformTool.
		if(pt != null && pt.mSsoHandler != null){
			pt.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// errCode 0, 1 and 2 are shown as success, cancelled and failed; other codes show nothing.
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(this, "微博分享成功", Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(this, "微博分享失败", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
}
