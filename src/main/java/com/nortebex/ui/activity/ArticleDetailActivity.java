/*
 * Shows one work's detail, its paged comment list, and lets the user comment, vote, share and open
 * the pictures. onCreate binds the views and fires two requests: the detail (which 0) and the
 * first comment page (which 1). sendRequest puts the request kind into the post call as a tag, and
 * the callback uses the returned result.which to pick the handler. The fields isRequest, page and
 * isLast are shared by onClick, the scroll listener and the callbacks to gate input and drive
 * paging. model stays null until the detail response arrives, so the click and list handlers check
 * it.
 */
package com.nortebex.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelin.opp.im.activity.share.ShareActivity;
import com.zenlelin.opp.im.utils.CheckUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortebex.R;
import com.nortebex.common.BaseActivity;
import com.nortebex.common.PhotoViewActivity;
import com.nortebex.config.Config;
import com.nortebex.http.AjaxCallBack;
import com.nortebex.http.AjaxParams;
import com.nortebex.http.FinalHttp;
import com.nortebex.http.entryhandler.HttpResult;
import com.nortebex.model.CommentModel;
import com.nortebex.model.HomeModel;
import com.nortebex.utils.SPHelper;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

/** 作品详情 */
public class ArticleDetailActivity extends BaseActivity implements
		AbsListView.OnScrollListener,Handler.Callback {

	/**
	 * Holds this activity so the anonymous network callbacks can pass it to Toast as the context.
	 */
	private Activity activity;
	
	private ImageView ivImg,ivComment;
	private TextView tvMulti,tvTopic, tvContent, tvShare;
	private TextView tvAuthor,tvTeacher,tvSchool;
	private TextView tvVotes,tvComment; 

	private RelativeLayout rlVote;
    private EditText etComment;
	
	private HomeModel model;
	private String id;
	
	/**
	 * fb loads the work's picture into ivImg; bm is decoded once in onCreate and passed as the
	 * last argument to each fb.display call in showDataToView.
	 */
	private FinalBitmap fb;
	private Bitmap bm;
	
	private ListView lv;
	private ActivityCommentAdapter adapter;
	private List<CommentModel> list = new ArrayList<CommentModel>();
	private SPHelper sp;
 
	/**
	 * page is the number of the last comment page requested; end comes from the launching intent,
	 * and when it is nonzero the vote area gets no click listener.
	 */
	private int page = 1,end;
	/**
	 * isLast stops further page loads once a short or empty page has arrived; isRequest is set
	 * before each post and cleared in both onSuccess and onFailure.
	 */
	private boolean isLast,isRequest;
	
	private String detailUrl = Config.newsPace + "/api/work/detail";
	private String listUrl = Config.newsPace + "/api/comment/list";
	private String commentUrl = Config.newsPace + "/api/commen/subCommen";
	private String voteUrl = Config.newsPace + "/api/activity/voteWork";
	
	private Dialog shareDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_article_activity);
		activity = this;
		fb = FinalBitmap.create(getApplicationContext());
		bm = BitmapFactory.decodeResource(getResources(), R.drawable.test_002);
		id = getIntent().getStringExtra("id");
		sp = SPHelper.make(activity.getApplicationContext());
		// Defaults to 0 when the intent carries no "end" extra, which keeps voting enabled.
		end = getIntent().getIntExtra("end", 0);
		tvTitle.setText("作品详情");
		
		ivImg = (ImageView)findViewById(R.id.detail_iv_img);
		ivComment = (ImageView)findViewById(R.id.detail_iv_comment);
		
		tvTopic = (TextView)findViewById(R.id.detail_tv_title);
		tvContent = (TextView)findViewById(R.id.detail_tv_content);
		tvShare = (TextView)findViewById(R.id.detail_tv_share);
		tvMulti = (TextView)findViewById(R.id.detail_tv_multi);
		tvAuthor = (TextView)findViewById(R.id.detail_tv_author);
		tvTeacher = (TextView)findViewById(R.id.detail_tv_guide);
		tvSchool = (TextView)findViewById(R.id.detail_tv_school);
		
		tvVotes = (TextView)findViewById(R.id.detail_tv_vote);
		tvComment = (TextView)findViewById(R.id.detail_tv_comment);

		etComment = (EditText)findViewById(R.id.detail_et_comment);
		rlVote = (RelativeLayout)findViewById(R.id.detail_rl_vote);
		lv = (ListView)findViewById(R.id.common_lv);
		
		tvShare.setOnClickListener(this);
		tvMulti.setOnClickListener(this);
		ivImg.setOnClickListener(this);
		ivComment.setOnClickListener(this);
		if(end==0)
			rlVote.setOnClickListener(this);
		
		adapter = new ActivityCommentAdapter(this, list);
		lv.setAdapter(adapter);
		lv.setOnScrollListener(this);
		// 请求网络取数据
		sendRequest(0, 0, null);
		sendRequest(1,1, null);
	}
	
	/**
	 * model.pic may hold several comma-separated paths. When it does not start with "http",
	 * Config.newsPace is prepended to the whole string before splitting, and only the first entry
	 * is shown at 800x800. tvMulti is visible only in the multi-picture branch.
	 */
	private void showDataToView(HomeModel model) {
		System.out.println("model.pic->" + model.pic);
		if(model.pic!=null && model.pic.contains(",")){
			if (!model.pic.startsWith("http"))
				model.pic = Config.newsPace + model.pic;
			String[] pics = model.pic.split(",");			
			fb.display(ivImg, pics[0], 800, 800, null, bm);
			tvMulti.setVisibility(View.VISIBLE);
		}else{
			if (model.pic!=null && !model.pic.startsWith("http"))
				model.pic = Config.newsPace + model.pic;
			fb.display(ivImg, model.pic , 800,800,null, bm);
			tvMulti.setVisibility(View.GONE);
		}
		
		tvTopic.setText(model.title);
		tvContent.setText(model.content);
		tvAuthor.setText(model.username);
		tvTeacher.setText(model.tearchername);
		tvSchool.setText(model.school);
		
		// The "" + turns the int into a String; passing the int directly to setText would be read
		// as a string resource id.
		tvVotes.setText(""+model.votes);		
		tvComment.setText(model.comments + "条评论");
	}

	/**
	 * 提交数据到服务器
	 */
	private void sendRequest(final int which, final int num, final String content) {
		// While isRequest is true, onClick returns at once and onScrollStateChanged requests no
		// further page.
		isRequest = true;
		showLoading();
		AjaxParams params = new AjaxParams();
		String url = null;
		switch (which) {
		case 0:
			params.put("workid", id);
			url = detailUrl;
			break;
		case 1:
			params.put("workid", id);
			params.put("page",""+num);
			// The page size of 10 matches the list.size() < 10 check that marks the last page.
			params.put("pagesize","10");
			url = listUrl;
			break;
		case 2:
			params.put("workid", id);
			params.put("content",content);
			params.put("userno", sp.getStringData("userno", ""));
			params.put("p_userno", "0");
			params.put("type","1");
			url = commentUrl;
			break;
		case 3:
			params.put("workId", id);
			params.put("userno", sp.getStringData("userno", ""));
			url = voteUrl;
			break;
		}

		// which is passed as the final argument and comes back as result.which in onSuccess and as
		// the which parameter in onFailure.
		FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {
			public void onSuccess(HttpResult result) {
				System.out.println("HttpResult->" + result.baseJson);
				isRequest = false;
				dismissLoading();
				JSONObject obj;
				try {
					obj = new JSONObject(result.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, "数据解析有误", Toast.LENGTH_SHORT).show();
					// 如果加载出现故障，page-1
					if (result.which == 1 && page > 1)
						page--;
					return;
				}
				// Any status other than CheckUtil.STATUS_OK falls to the else branch, which shows
				// the server's "message" text.
				if (obj.optInt("status") == CheckUtil.STATUS_OK) {
					if (result.which == 0) {
						Gson gson = new Gson();
						model = gson.fromJson(obj.optString("data"), HomeModel.class);
						showDataToView(model);
					} else if (result.which == 1) {
						Gson gson = new Gson();
						List<CommentModel> lst = gson.fromJson(obj.optString("data"), new TypeToken<List<CommentModel>>() {}.getType());
						// num 1 is a fresh load: paging restarts and the list is cleared before
						// the new items are appended. Every later page only appends.
						if (num == 1) {
							page = 1;
							isLast = false;
							list.clear();
						}
						if (lst.size() != 0){
							list.addAll(lst);
							// The check is on the accumulated list, not the page. If page 1
							// returns 7 items, isLast becomes true and no more pages load. If page
							// 1 returns 10 and page 2 returns 3, the list holds 13, so paging
							// continues until an empty page sets isLast.
							if (list.size()<10)
								isLast = true;
							if(model!=null)
								tvComment.setText(model.comments + "条评论");
						}else{
							isLast = true;
							if(model!=null)
								tvComment.setText(model.comments + "条评论");
						}
						adapter.notifyDataSetChanged();
					} else if (result.which == 2) {
						// The new comment is built from the saved user profile and appended at the
						// end of the list, so the server list is not fetched again.
						CommentModel comment = new CommentModel();
						comment.userid = sp.getStringData("userid", "");
						comment.userno = sp.getStringData("userno", "");
						comment.username = sp.getStringData("username", "");
						comment.headpic = sp.getStringData("headpic", "");
						comment.content = content;
						
						list.add(comment);
						adapter.notifyDataSetChanged();
						Toast.makeText(activity, "评论成功", Toast.LENGTH_SHORT).show();
					} else {
						// This branch handles the vote response. The vote count is raised locally
						// by one, and the static Config.voteRefresh flag is set to true.
						if(model!=null){
							model.votes++;
							tvVotes.setText(""+model.votes);
							tvComment.setText(model.comments + "条评论");
						}
						Config.voteRefresh = true;
						Toast.makeText(activity, "投票成功", Toast.LENGTH_SHORT).show();
					}
				} else {
					// 如果加载出现故障，page-1
					if (result.which == 1 && page > 1)
						page--;
					Toast.makeText(activity, obj.optString("message"), Toast.LENGTH_SHORT).show();
				}
			}

			// Rolls page back the same way as the parse-error and bad-status paths, so the next
			// scroll retries the same page; page > 1 keeps it from going below 1.
			public void onFailure(int which, Throwable throwable) {
				isRequest = false;
				dismissLoading();
				// 如果加载出现故障，page-1
				if (which == 1 && page > 1)
					page--;
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, which /* 隐式请求标识符，回调时使用 */);
	}
	
	/**
	 * Every click is dropped while a request is in flight. Otherwise it is also passed to
	 * BaseActivity.onClick after the switch, except when the empty-comment case returns early.
	 */
	@Override
	public void onClick(View v) {
		if(isRequest)
			return;
		switch (v.getId()) {
		case R.id.dialog_share_tv_wechat:
			String url_wechat = model.vurl;
			if (url_wechat == null || "".equals(url_wechat)) {
				url_wechat = model.pic;
				if (url_wechat != null && url_wechat.contains(",")) {
					String[] pics = url_wechat.split(",");		
					url_wechat = pics[0];
				}
			}
			shareDialog.dismiss();
			break;
		case R.id.dialog_share_tv_friend:
			String url = model.vurl;
			if (url == null || "".equals(url)) {
				url = model.pic;
				if (url != null && url.contains(",")) {
					String[] pics = url.split(",");	
					url = pics[0];
				}
			}
			shareDialog.dismiss();
			break;
		case R.id.dialog_share_tv_cancel:
			shareDialog.dismiss();
			break;
		case R.id.detail_tv_share://分享
			// Until the detail has loaded there is nothing to share.
			if (model == null)
				break;
            // ShareActivity receives a fixed title, the work's title as the message, its id and
            // its vurl as the image address.
            Bundle bundle = new Bundle();
            //设置标题
            bundle.putString("title", "兴趣帮作品分享");
            //设置内容
            bundle.putString("message", model.title);
            bundle.putString("workId", model.id);
            //网络图片地址
            bundle.putString("imageUri", model.vurl);
            Intent intent = new Intent(context, ShareActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
		    break;	
		case R.id.detail_rl_vote://点赞
			sendRequest(3,0,null);
			break;
		case R.id.detail_iv_comment://提交评论
			// The input is trimmed first, so whitespace-only text counts as empty and nothing is
			// posted.
			String input = etComment.getText().toString().trim();
			if ("".equals(input)) {
				Toast.makeText(activity, "请输入评论吧", Toast.LENGTH_SHORT)
						.show();
				return;
			}			
			sendRequest(2,0,input);
			break;
		case R.id.detail_iv_img:
		case R.id.detail_tv_multi:
			// Passes the whole, already prefixed comma-separated pic string and opens at the first
			// image. Until the detail has loaded there is no picture to open.
			if (model == null)
				break;
			Intent pv = new Intent(this,PhotoViewActivity.class);
			pv.putExtra("index", 0);
			pv.putExtra("imagelist", model.pic);
			startActivity(pv);
			overridePendingTransition(R.anim.zoomin,R.anim.alpha_outto);
			break;
		}
		super.onClick(v);
	}
	
	/**
	 *当滚动到底部时，加载更多数据
	 */
	boolean isBottom ;
	/**
	 * isBottom becomes true once the last visible row reaches the end of the list. Example:
	 * firstVisibleItem 5 plus visibleItemCount 5 is 10, which is at least totalItemCount 10, so it
	 * is true.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		isBottom= ((firstVisibleItem + visibleItemCount) >= totalItemCount);
	}
	/**
	 * A load is triggered on a scroll-state change rather than on every onScroll call, and only at
	 * the bottom, before the last page and with no request in flight.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (isBottom && !isLast && !isRequest) {
			// page is raised before the request; each failure path in the callback lowers it
			// again.
			page++;
			sendRequest(1, page,null);
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		case 7:
			showLoading();
			break;
		case 8:
			dismissLoading();			
			break;
		}
		return false;
	}
}
