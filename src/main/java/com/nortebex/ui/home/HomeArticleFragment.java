/*
 * Shows a paged, pull-to-refresh feed of works fetched from the server, and lets the user send
 * gifts, post text or voice comments, delete their own works and comments, report a work, share it
 * and open a chat. Every network call goes through sendRequest, which builds the parameters for a
 * numbered request code, passes that code to FinalHttp.fp.post, and updates the shared list in a
 * success handler that branches on t.which. Rows in HomeAdapter post Messages to the handler;
 * handleMessage stores the chosen row and comment indexes in fields and opens a dialog. The dialog
 * buttons reach onClick, which reads those fields and calls sendRequest, so a dialog must be
 * opened before its button is used. A voice comment takes two requests: request 7 uploads the
 * recording, and its success sends request 2 with the returned data.
 */
package com.nortebex.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelin.opp.im.activity.msg.ChartActivity;
import com.zenlelin.opp.im.activity.share.ShareActivity;
import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.utils.ContantsUtil;
import com.zenlelin.opp.im.utils.DateUtil;
import com.zenlelin.opp.im.widget.RecordWidget;
import com.zenlelin.opp.im.widget.listview.PullRefListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nortebex.R;
import com.nortebex.common.BaseFragment;
import com.nortebex.config.Config;
import com.nortebex.http.AjaxCallBack;
import com.nortebex.http.AjaxParams;
import com.nortebex.http.FinalHttp;
import com.nortebex.http.entryhandler.HttpResult;
import com.nortebex.model.CommentModel;
import com.nortebex.model.GiftModel;
import com.nortebex.model.HomeModel;
import com.nortebex.utils.DialogUtil;
import com.nortebex.utils.PixelsUtil;
import com.nortebex.utils.SPHelper;
import com.nortebex.utils.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own Handler callback and click listener, so dialogs and adapter rows all
 * route back into handleMessage and onClick. The lint suppression covers the constructor with
 * arguments: type and key are held only in fields and are not put in the arguments bundle.
 */
@SuppressLint("ValidFragment")
public class HomeArticleFragment extends BaseFragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		Handler.Callback, View.OnClickListener {
	private Activity activity;
	boolean isBottom;
	/**
	 * Built in onCreate and handed to the adapter, so row actions arrive in handleMessage as
	 * msg.what codes.
	 */
	private Handler handler;

	// list数据
	private PullRefListView refreshlv;
	/**
	 * Overwritten with the current formatted time on each successful response.
	 */
	private String lastRefreshTime;
	/**
	 * indexUrl serves the general feed; listUrl serves per-user lists and any search by subject or
	 * keyword (see request 0).
	 */
	private String indexUrl = Config.newsPace + "/api/work/index";
	private String listUrl = Config.newsPace + "/api/work/list";
	private String giftListUrl = Config.newsPace + "/api/gift/list";
	private String giftUrl = Config.newsPace + "/api/gift/sendGift";
	private String commentUrl = Config.newsPace + "/api/commen/postCommenUrl";
	private String delUrl = Config.newsPace + "/api/work/deleteWork";
	private String delCommentUrl = Config.newsPace + "/api/commen/deleteCommen";
	private String alarmUrl = Config.newsPace + "/api/feedback/reportWork";
	private String imgUrl = Config.newsPace + "/api/file/upload";
	/**
	 * Shared by reference with the adapter; it is changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<HomeModel> list = new ArrayList<HomeModel>();
	// 礼物数据
	private List<GiftModel> listGift = new ArrayList<GiftModel>();
	/**
	 * Busy flag. It is set at the start of every sendRequest and cleared in both callbacks or on
	 * the voice-read and missing-comment-id paths. Refresh, load-more and the dialog send buttons
	 * check it before sending.
	 */
	private boolean isRequest;
	private HomeAdapter adapter;
	/**
	 * Starts true so that load-more is disabled until a first page arrives.
	 */
	private boolean isLast = true;

	/**
	 * Chooses the request 0 parameters (0, 2, 3, 5, 6); when it is 4, each page received is
	 * reversed.
	 */
	private int type;
	/**
	 * Sent as keyword when non-null; it is replaced with keyStr only after a successful request 0.
	 */
	private String key;
	/**
	 * Current page number: load-more increments it, a failed or unparsable request 0 decrements it
	 * when it is above 1, and a successful page-1 response resets it to 1.
	 */
	private int page;
	/**
	 * Row index of the work to delete, set in message 6 and used by request 3.
	 */
	private int del;
	/**
	 * Row index for the comment dialog, voice upload and comment deletion.
	 */
	private int position;
	/**
	 * Index of the comment to delete within list.get(position).commentarr; -1 means the pending
	 * deletion is of a whole work.
	 */
	private int delItem;

	// 礼物
	private Dialog giftDialog;
	/**
	 * Its children are in the same order as listGift, so a child index is also a gift index.
	 */
	private LinearLayout llGift;
	/**
	 * Row of the work that receives the gift.
	 */
	private int giftItem;
	private String userId;
	/**
	 * Index into listGift of the selected gift; -1 means none is selected.
	 */
	private int gift = -1;

	// 评论
	private Dialog dialog;
	private TextView tvSend;
	private EditText etInput;
	/**
	 * -1 means a top-level comment; otherwise it is the index of the comment being replied to,
	 * whose userno is sent as p_userno.
	 */
	private int commentItem;

	// 删除
	private Dialog delDialog;

	// 举报
	private Dialog alarmDialog;
	private EditText etAlarm;
	/**
	 * Row index of the work being reported.
	 */
	private int alarm;

	// 分享
	private Dialog shareDialog;

	/**
	 * Search subject; it stays null until a successful request 0 stores a non-null subjectStr.
	 */
	private String subject;
	private int toUser = -1;

	private Drawable draw;
	private int transparent;
	private int pixels;
	private int colorF0;

	// 录音
	private boolean recording;
	private RecordWidget rwRecord;
	private LinearLayout llComment;
	private ImageView ivCommentLeft;
	/**
	 * Set when a recording stops. While it is non-null, request 2 sends subjectStr as the voice
	 * field instead of content. It is cleared after a comment succeeds and when a typed comment is
	 * sent.
	 */
	private String voiceFile;
	/**
	 * Recording length from the widget, sent as voiceLength with a voice comment.
	 */
	private String voiceSecond;
	/**
	 * Preferences helper that supplies userno, username, hid and the teacher flags.
	 */
	private SPHelper sp;
	// 保存的hid
	private String hid;

	/**
	 * With this constructor type stays 0 and key stays null, so request 0 uses the index feed with
	 * no keyword.
	 */
	public HomeArticleFragment() {
	}

	public HomeArticleFragment(int type, String key) {
		this.type = type;
		this.key = key;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The adapter is created before super.onCreate, so it already exists when onContentCreate
		// binds it to the list view.
		activity = getActivity();
		sp = SPHelper.make(activity.getApplicationContext());
		handler = new Handler(this);
		adapter = new HomeAdapter(activity, list, handler);

		draw = activity.getResources().getDrawable(R.drawable.ic_divider_tansp);
		transparent = activity.getResources().getColor(R.color.transparent);

		// Ten density-independent pixels, converted to pixels for this screen.
		pixels = new PixelsUtil().dip2px(activity, 10);
		colorF0 = activity.getResources().getColor(R.color.color_f0f0f0);

		super.onCreate(savedInstanceState);

		initOption();
	}

	/**
	 * While Config.homeFragmentRefresh is set, every resume reloads page 1 and the gift list. This
	 * method does not clear the flag.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (Config.homeFragmentRefresh) {
			// Both requests are sent one after the other without checking isRequest.
			sendRequest(0, 1, subject, key);
			sendRequest(6, 1, subject, key);
		}
	}

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Display options shared by every gift icon: the launcher icon is the placeholder, the
	 * empty-URI image and the failure image; images are cached in memory and on disk.
	 */
	private void initOption() {
		// displayImageOptions初始化
		options = new DisplayImageOptions.Builder().showStubImage(
				R.drawable.ic_launcher)
				// 图片默认显示效果
				.showImageForEmptyUri(R.drawable.ic_launcher)
				// 图片地址为空时候默认显示效果
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true)
				// 设置内存下载缓存图片
				.cacheOnDisc(true)
				// 设置sd卡下载缓存图片
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

		// The process-wide ImageLoader singleton; it is configured outside this class.
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	protected void onContentCreate(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		addContentView(R.layout.common_refresh_lv);

		// 列表布局
		refreshlv = (PullRefListView) vgContainer
				.findViewById(R.id.common_lv);

		// 初始化上拉刷新
		initPullToRefreshList();

		// Fetches only when nothing is loaded and no request is running, so a recreated view
		// reuses the rows already held in list.
		if (list.size() == 0 && !isRequest) {
			sendRequest(0, 1, subject, key);
			// 获取礼物
			sendRequest(6, 1, subject, key);
		}
	}

	private void initPullToRefreshList() {
		refreshlv.setAdapter(adapter);
		// Restores the load-more state when the view is rebuilt.
		if (!isLast) {
			refreshlv.setPullLoadEnable(true);
		} else {
			refreshlv.setPullLoadEnable(false);
		}
		refreshlv.setXListViewListener(new PullRefListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Pull-down always reloads page 1 with the last successful subject and keyword.
				if (!isRequest) {
					sendRequest(0, 1, subject, key);
				}
			}

			@Override
			public void onLoadMore() {
				if (!isRequest) {
					// The page is advanced before sending; failure paths step it back, so repeated
					// failures leave it unchanged.
					page++;
					sendRequest(0, page, subject, key);
				}
			}
		});
	}

	/**
	 * 请求 0list 1gift 2comment 3delete 4delete comment 5alarm 6preGift
	 * 7upload voice
	 * 
	 * @param which
	 */
	public void sendRequest(final int which, int page_num,
			final String subjectStr, final String keyStr) {

		// Set before the switch, so every early return below has to clear it again.
		isRequest = true;
		showLoading();

		AjaxParams params = new AjaxParams();
		// Stays null for an unknown code.
		String url = null;
		switch (which) {
		case 0:
			params.put("page", "" + page_num);
			params.put("pagesize", "10");
			// Request 0: one page of 10 works.
			params.put("userno", sp.getStringData("userno", ""));
			if (type == 0) {
				url = indexUrl;

			} else if (type == 2) { // 活动的帮他飞页面
				params.put("identity_id", "2");
				url = indexUrl;
			} else if (type == 3) {// 获得我的帮作品
									// 先在sp中看是否保存有teacherUserno，如果有就传，否则就传userno
				if (sp.getBooleanData("isTeacher", false)
						&& !CheckUtil.isNull(sp.getStringData("teacherUserno",
								""))) {
					params.put("myuserno",
							sp.getStringData("teacherUserno", ""));
				} else {
					params.put("myuserno", sp.getStringData("userno", ""));
				}
				url = listUrl;

			} else if (type == 5) {
				params.put("myuserno", sp.getStringData("userno", ""));
				params.put("activity_id", "0");
				url = listUrl;

			} else if (type == 6) {
				url = listUrl;
			}

			// A subject or keyword switches any type to listUrl. For example, type 0 with key
			// "art" posts keyword=art to listUrl.
			if (subjectStr != null) {
				params.put("subject", "" + subjectStr);
				url = listUrl;
			}
			if (keyStr != null) {
				params.put("keyword", "" + keyStr);
				url = listUrl;
			}
			break;
		case 1:
			// Request 1 ignores page_num and reads gift, giftItem and userId, which were set by
			// the gift dialog.
			params.put("userno", sp.getStringData("userno", ""));
			params.put("toUser", userId);
			params.put("giftId", listGift.get(gift).id);
			params.put("workId", list.get(giftItem).id);

			Log.e("giftId", list.get(giftItem).id);
			url = giftUrl;
			break;
		case 2:
			// For requests 2, 3 and 5, page_num is the row index of the work, not a page number.
			params.put("userno", sp.getStringData("userno", ""));
			params.put("workid", list.get(page_num).id);
			// A pending recording sends subjectStr (the upload result) as voice; otherwise
			// subjectStr is the typed text.
			if (voiceFile != null) {
				params.put("voice", subjectStr);
				params.put("voiceLength", voiceSecond);
			} else {
				params.put("content", subjectStr);
			}
			if (commentItem != -1) {
				params.put("p_userno",
						list.get(page_num).commentarr.get(commentItem).userno);
			} else {
				params.put("p_userno", "");
			}
			params.put("type", "1");
			url = commentUrl;
			break;
		case 3:
			params.put("workid", list.get(page_num).id);
			params.put("userno", sp.getStringData("userno", ""));
			url = delUrl;
			break;
		case 4:
			// Reads the position and delItem fields, not page_num. A null comment id clears the
			// busy flag and returns before posting.
			try {
				String commentId = list.get(position).commentarr.get(delItem).id;
				if (commentId != null) {
					params.put("cid", list.get(position).commentarr.get(delItem).id);
					params.put("userno", sp.getStringData("userno", ""));
					url = delCommentUrl;
				} else {
					dismissLoading();
					isRequest = false;
					return;
				}
			} catch (Exception e) {
				// An exception here is only printed; url then stays null when post is called.
				e.printStackTrace();
			}
			break;
		case 5:
			params.put("workid", list.get(page_num).id);
			params.put("content", subjectStr);
			params.put("userno", sp.getStringData("userno", ""));
			url = alarmUrl;
			break;
		case 6:
			// Request 6 sends no parameters; its response replaces listGift.
			url = giftListUrl;
			break;
		case 7:
			// 语音
			File voicefile;
			// If voiceFile is null, new File throws; the code then shows a read-failure toast and
			// returns without posting.
			try {
				voicefile = new File(voiceFile);
				params.put("file1", voicefile);
				params.put("type", "2");
			} catch (Exception e) {
				Toast.makeText(activity, "语音读取失败", Toast.LENGTH_SHORT).show();
				dismissLoading();
				isRequest = false;
				return;
			}
			url = imgUrl;
			break;
		default:
			break;
		}

		// The request code is passed as the last argument, and the failure handler receives it as
		// which.
		FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult t) {
				isRequest = false;
				dismissLoading();
				lastRefreshTime = TimeUtil.getFormatDateTime(System
						.currentTimeMillis());
				// Every successful response re-enables load-more; request 0 below can disable it
				// again.
				isLast = false;
				refreshlv.setPullLoadEnable(true);
				onLoad();

				JSONObject obj;
				try {
					// An unparsable body shows a toast and, for request 0, steps page back so that
					// a retry asks for the same page.
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, "数据解析有误", Toast.LENGTH_SHORT).show();

					// 获取数据
					if (t.which == 0) {
						// 如果解析失败，则不改变页面
						if (page > 1)
							page--;
					}

					return;
				}
				// 2000000 is the success status; any other status shows the server's message.
				if (obj.optInt("status") == 2000000) {
					// 获取数据
					if (t.which == 0) {
						// 获取关键字
						subject = subjectStr;
						key = keyStr;

						// 获取数据
						JSONObject data = obj.optJSONObject("data");
						Gson gson = new Gson();
						List<HomeModel> lst = gson.fromJson(
								data.optString("list"),
								new TypeToken<List<HomeModel>>() {
								}.getType());

						// Page 1 replaces the list instead of appending to it.
						if (page_num == 1) {
							page = 1;
							isLast = false;
							refreshlv.setPullLoadEnable(true);
							list.clear();
						}
						if (lst.size() != 0) {
							// 如果是消息页面，排序要反过来
							if (type == 4) {
								Collections.reverse(lst);
							}
							list.addAll(lst);
							// Example: totalCount 25 with a page size of 10. After page 3 the list
							// holds 25, 25 >= 25, so load-more is switched off.
							if (list.size() >= data.optInt("totalCount")) {
								isLast = true;
								refreshlv.setPullLoadEnable(false);
							}
						} else {
							isLast = true;
							refreshlv.setPullLoadEnable(false);
						}

						// The no-results toast appears only when a non-empty keyword left the list
						// empty.
						if (list.size() == 0 && key != null && !"".equals(key)) {
							Toast.makeText(activity, "没有对应结果", Toast.LENGTH_SHORT)
									.show();
						}
						adapter.notifyDataSetChanged();
					} else if (t.which == 1) {
						Toast.makeText(activity, "送礼物成功", Toast.LENGTH_SHORT)
								.show();
						// The praise count is incremented locally without reloading.
						list.get(giftItem).praise++;
						adapter.notifyDataSetChanged();
					} else if (t.which == 2) {
						Config.myDataRefresh = true;
						Gson gson = new Gson();
						CommentModel cm = gson.fromJson(obj.optString("data"),
								CommentModel.class);
						// The username shown on the new comment is taken from preferences.
						cm.username = sp.getStringData(
								"username", "");
						// The count and the comment array are updated locally; commentarr is
						// created when the work had none.
						list.get(page_num).comments++;
						if (list.get(page_num).commentarr == null) {
							list.get(page_num).commentarr = new ArrayList<CommentModel>();
						}
						list.get(page_num).commentarr.add(cm);
						Toast.makeText(activity, "评论成功", Toast.LENGTH_SHORT).show();

						// 如果没有展开评论再展开
						if (!list.get(page_num).isExpand) {
							Message msg = new Message();
							msg.what = 3;
							msg.arg1 = page_num;
							handler.sendMessage(msg);
						}
						adapter.notifyDataSetChanged();
						// Cleared so that the next typed comment is not sent as voice.
						voiceFile = null;
					} else if (t.which == 3) {
						// del is the row chosen in message 6.
						list.remove(del);
						Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();

						// 刷新我的话题界面
						Config.homeFragmentRefresh = true;
						adapter.notifyDataSetChanged();
					} else if (t.which == 4) {
						// The removal is wrapped because position and delItem are read from fields
						// and may not match the current list.
						try {
							Config.myDataRefresh = true;
							// 在对应item中取出对应comment
							list.get(position).commentarr.remove(delItem);
							// 评论数-1
							list.get(position).comments--;
							Toast.makeText(activity, "删除评论成功", Toast.LENGTH_SHORT)
									.show();
						} catch (Exception e) {
							e.printStackTrace();
						}

						adapter.notifyDataSetChanged();
					} else if (t.which == 5) {
						Toast.makeText(activity, "感谢你的举报反馈，我们将尽快处理",
								Toast.LENGTH_SHORT).show();
					} else if (t.which == 6) {
						listGift.clear();
						Gson gson = new Gson();
						List<GiftModel> lst = gson.fromJson(
								obj.optString("data"),
								new TypeToken<List<GiftModel>>() {
								}.getType());
						listGift.addAll(lst);
						// The gift dialog is built from listGift, so it is built again on the
						// next tap.
						giftDialog = null;
						// Gift indexes change with the new list, so the selection is reset.
						gift = -1;
					} else {
						// Reached by request 7 (voice upload): the returned data becomes
						// subjectStr and page_num carries the row, so request 2 posts a voice
						// comment for that work.
						sendRequest(2, page_num, obj.optString("data"), null);
					}
				} else {
					// 获取数据
					if (t.which == 0) {
						// 如果请求失败，则不改变页面
						if (page > 1)
							page--;
					}
					Toast.makeText(activity, obj.optString("message"),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(final int which, Throwable t) {
				isRequest = false;
				onLoad();
				dismissLoading();

				// 获取数据
				if (which == 0) {
					// 如果请求失败，则不改变页面
					if (page > 1)
						page--;
				}

				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, which);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last visible row reaches the end of the adapter's items.
		isBottom = (firstVisibleItem + visibleItemCount >= totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index,
			long id) {
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// 礼物
		case 0:
			giftItem = msg.arg1;
			userId = (String) msg.obj;

			// The dialog is built from listGift as it stands at that moment, and again after the
			// gift list arrives. Each icon's tag is its child index in llGift.
			if (giftDialog == null) {
				LayoutInflater li = activity.getLayoutInflater();
				View v = li.inflate(R.layout.dialog_gift_view, null);

				v.findViewById(R.id.dialog_gift_tv_send)
						.setOnClickListener(this);
				v.findViewById(R.id.dialog_gift_v).setOnClickListener(this);
				llGift = (LinearLayout) v.findViewById(R.id.dialog_gift_ll);

				int tag = 0;
				// 添加子view
				for (GiftModel model : listGift) {
					View item = li.inflate(R.layout.dialog_gift_item, null);
					ImageView iv = (ImageView) item
							.findViewById(R.id.dialog_gift_item_img);
					TextView tv = (TextView) item
							.findViewById(R.id.dialog_gift_item_text);
					// A point cost of 0 is labelled as free.
					if (model.point == 0) {
						tv.setText("免费");
					} else {
						tv.setText(model.point + "积分");
					}

					imageLoader.displayImage(model.raw, iv, options);

					iv.setTag(tag);
					tag++;
					iv.setOnClickListener(this);
					llGift.addView(item);
				}

				giftDialog = new DialogUtil().bottomDialog(v, activity);
			}

			giftDialog.show();
			break;
		// 评论
		case 1:
			position = msg.arg1;
			commentItem = -1;
			if (dialog == null) {
				hid = sp.getStringData("hid", "");
				LayoutInflater li = activity.getLayoutInflater();
				View v = li.inflate(R.layout.dialog_input_view, null);

				tvSend = (TextView) v.findViewById(R.id.dialog_tv_send);
				rwRecord = (RecordWidget) v
						.findViewById(R.id.dialog_iv_widget);
				ivCommentLeft = (ImageView) v.findViewById(R.id.dialog_iv_left);
				ivCommentLeft.setOnClickListener(this);
				llComment = (LinearLayout) v.findViewById(R.id.dialog_ll_input);
				// Press to start recording; the recording flag stops a second press from starting
				// another. On release, a successful stop stores the path and length and uploads
				// them with request 7.
				llComment.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View view, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							if (!recording) {
								recording = true;
								rwRecord.startRecord(activity, hid);
							}
							break;

						case MotionEvent.ACTION_UP:
							recording = false;
							if (rwRecord.stopRecord(activity, hid)) { // 录音停止
								voiceFile = rwRecord.getVoicePath();
								voiceSecond = rwRecord.getSeconds();
								// position is passed as page_num so that the follow-up comment
								// goes to the same work.
								sendRequest(7, position, null, "0");
							}
							break;

						default:
							break;
						}
						// Consuming every event keeps the gesture on this view so ACTION_UP
						// arrives.
						return true;
					}
				});
				v.findViewById(R.id.dialog_v_bg).setOnClickListener(this);
				tvSend.setOnClickListener(this);
				etInput = (EditText) v.findViewById(R.id.dialog_et_input);
				dialog = new DialogUtil().bottomDialog(v, activity);
			}
			dialog.show();
			// The dialog is reused, so earlier text is cleared each time it opens.
			etInput.setText("");
			break;

		case 2:
			// Message 2 starts ShareActivity with the work's id, title and picture.
			HomeModel model = list.get(msg.arg1);

			Bundle bundle = new Bundle();
			bundle.putString("workId", model.id);
			bundle.putString("title", "兴趣帮作品分享");
			bundle.putString("message", model.title);
			bundle.putString("imageUri", model.pic);
			Intent intent = new Intent(activity, ShareActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		// 展开评论
		case 3:
			// Message 3 flips the expanded state of the row's comments.
			HomeModel expand = list.get(msg.arg1);
			if (expand.isExpand) {
				expand.isExpand = false;
			} else {
				expand.isExpand = true;
			}
			adapter.notifyDataSetChanged();
			break;
		// 删除评论
		case 4:
			// 先判断，这条评论是不是我发的
			// 然后删除

			position = msg.arg1;
			delItem = msg.arg2;
			CommentModel cm = list.get(msg.arg1).commentarr.get(delItem);
			if (sp.getStringData("userno", "").equals(cm.userno)) {
				if (delDialog == null) {
					delDialog = new DialogUtil().deleteDialog(activity,
							"确定删除吗？", this);
				}

				delDialog.show();
			}
			break;
		// 点击回复评论
		case 5:

			// Message 5 opens the same comment dialog, with commentItem set to the comment being
			// replied to.
			position = msg.arg1;
			commentItem = msg.arg2;

			if (dialog == null) {

				LayoutInflater li = activity.getLayoutInflater();
				View v = li.inflate(R.layout.dialog_input_view, null);
				tvSend = (TextView) v.findViewById(R.id.dialog_tv_send);
				tvSend.setOnClickListener(this);
				rwRecord = (RecordWidget) v
						.findViewById(R.id.dialog_iv_widget);
				ivCommentLeft = (ImageView) v.findViewById(R.id.dialog_iv_left);
				llComment = (LinearLayout) v.findViewById(R.id.dialog_ll_input);
				ivCommentLeft.setOnClickListener(this);
				llComment.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View view, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							if (!recording) {
								recording = true;
								rwRecord.startRecord(activity, hid);
							}
							break;

						case MotionEvent.ACTION_UP:
							recording = false;
							if (rwRecord.stopRecord(activity, hid)) { // 录音停止
								voiceFile = rwRecord.getVoicePath();
								voiceSecond = rwRecord.getSeconds();
								sendRequest(7, position, null, "0");
							}
							break;

						default:
							break;
						}
						return true;
					}
				});
				etInput = (EditText) v.findViewById(R.id.dialog_et_input);
				// A dialog first built here uses popuWinDialog and does not read hid from
				// preferences.
				dialog = new DialogUtil().popuWinDialog(v, activity);
			}
			dialog.show();
			etInput.setText("");
			break;
		// 删除话题
		case 6:
			// 先判断，这条话题是不是我发的
			// 然后删除

			if (sp.getStringData("userno", "").equals(
					list.get(msg.arg1).userno)) {
				// Message 6: setting delItem to -1 makes the shared delete dialog remove the work
				// instead of a comment.
				del = msg.arg1;
				delItem = -1;

				if (delDialog == null) {
					delDialog = new DialogUtil().deleteDialog(activity,
							"确定删除吗？", this);
				}

				delDialog.show();
			}
			break;
		// 显示上传语音
		case 7:
			// Messages 7 and 8 let the adapter show and hide the loading indicator.
			showLoading();

			break;
		case 8:
			dismissLoading();

			break;

		// 举报
		case 9:
			// Message 9: records the row and opens the report dialog with an empty reason field.
			alarm = msg.arg1;
			if (alarmDialog == null) {

				LayoutInflater li = activity.getLayoutInflater();
				View v = li.inflate(R.layout.dialog_sure_view, null);
				TextView tv = (TextView) v.findViewById(R.id.dialog_tv_title);
				tv.setText("确认要举报吗？");
				v.findViewById(R.id.dialog_tv_sure).setOnClickListener(this);
				v.findViewById(R.id.dialog_tv_cancel).setOnClickListener(this);
				etAlarm = (EditText) v.findViewById(R.id.dialog_alarm_et_input);
				etAlarm.setVisibility(View.VISIBLE);
				alarmDialog = new DialogUtil().popuWinDialog(v, activity);
			}
			alarmDialog.show();
			etAlarm.setText("");
			break;
		case 10:
			HomeModel homeModel = list.get(msg.arg1);
			// Chatting is refused when the work's userno equals ContantsUtil.userno.
			if (ContantsUtil.userno.equals(homeModel.userno)) {
				Toast toast = Toast.makeText(activity, "自己不能跟自己聊天",
						Toast.LENGTH_SHORT);
				toast.show();
				break;
			}
			Intent chartintent = new Intent(activity, ChartActivity.class);
			Bundle chartBundle = new Bundle();
			// uid is narrowed to an int and then stored as a long extra.
			chartBundle.putLong("uid", homeModel.uid.intValue());
			chartBundle.putString("username", homeModel.hid);
			chartBundle.putString("nickname", homeModel.username);
			chartBundle.putString("avatar", homeModel.headpic);
			chartBundle.putInt("chartType", 1);
			chartintent.putExtras(chartBundle);
			startActivity(chartintent);
			break;

		default:
			break;

		}

		// Returning false leaves the message marked as not handled.
		return false;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 删除弹窗事件
		case R.id.dialog_del_tv_sure:
			if (!isRequest) {
				delDialog.dismiss();
				// delItem -1 selects request 3 (delete work, row del); otherwise request 4 reads
				// position and delItem itself.
				if (delItem == -1) {

					sendRequest(3, del, null, null);
				} else {
					// 删除评论
					sendRequest(4, delItem, null, null);
				}
			}
			break;
		case R.id.dialog_del_tv_cancel:
			delDialog.dismiss();
			break;
		// 礼物
		case R.id.dialog_gift_item_img:
			// Tapping a new icon checks it and unchecks the previous one. For example, with gift 0
			// selected, tapping tag 2 sets gift to 2; tapping tag 2 again unchecks it and sets
			// gift back to -1.
			int tag = (Integer) v.getTag();
			if (gift != tag) {
				View item = llGift.getChildAt(tag);
				ImageView iv = (ImageView) item
						.findViewById(R.id.dialog_gift_item_img);
				iv.setBackgroundResource(R.drawable.gift_check);

				if (gift != -1) {
					View previousItem = llGift.getChildAt(gift);
					ImageView previousIv = (ImageView) previousItem
							.findViewById(R.id.dialog_gift_item_img);
					previousIv.setBackgroundResource(R.drawable.gift_uncheck);
				}

				gift = tag;
			} else {
				View item = llGift.getChildAt(tag);
				ImageView iv = (ImageView) item
						.findViewById(R.id.dialog_gift_item_img);
				iv.setBackgroundResource(R.drawable.gift_uncheck);

				gift = -1;
			}
			break;
		case R.id.dialog_gift_v:
			giftDialog.dismiss();
			break;
		case R.id.dialog_gift_tv_send:
			// The dialog closes before the check, so with no gift chosen the user sees only the
			// toast.
			giftDialog.dismiss();
			if (gift == -1) {
				Toast.makeText(activity, "请先选择礼物！", Toast.LENGTH_SHORT).show();
				break;
			}
			sendRequest(1, gift, "1", null);
			break;
		// 评论
		case R.id.dialog_v_bg:
			dialog.dismiss();
			break;
		case R.id.dialog_iv_left:
			// Switches between text mode (input field and send button) and voice mode
			// (press-to-record area).
			if (etInput.getVisibility() == View.VISIBLE) {
				ivCommentLeft
						.setImageResource(R.drawable.home_commment_text);
				etInput.setVisibility(View.GONE);
				llComment.setVisibility(View.VISIBLE);
				tvSend.setVisibility(View.GONE);
				llComment
						.requestFocus();
			} else {
				ivCommentLeft.setImageResource(R.drawable.public_voice);
				etInput.setVisibility(View.VISIBLE);
				llComment.setVisibility(View.GONE);
				tvSend.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.dialog_tv_send:
			// Send does something only in text mode; voice comments are sent on release.
			if (etInput.getVisibility() == View.VISIBLE) {
				String input = etInput.getText().toString().trim();

				if ("".equals(input)) {
					Toast.makeText(activity, "说点什么吧！", Toast.LENGTH_SHORT)
							.show();
					break;
				}

				if (!isRequest) {
					dialog.dismiss();
					// Clearing the voice path makes request 2 send the typed content.
					voiceFile = null;
					sendRequest(2, position, input, "0");

				}
			}
			break;
		// 分享
		case R.id.dialog_share_tv_cancel:
			shareDialog.dismiss();
			break;

		// 举报
		case R.id.dialog_tv_sure:
			// The dialog closes first; an empty reason stops the report with a toast.
			alarmDialog.dismiss();
			String alarminput = etAlarm.getText().toString().trim();
			if ("".equals(alarminput)) {
				Toast.makeText(activity, "说明下举报原因吧！", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (!isRequest) {
				sendRequest(5, alarm, alarminput, "0");
			}
			break;
		case R.id.dialog_tv_cancel:
			alarmDialog.dismiss();
			break;
		}
	}

	/**
	 * 停止刷新
	 */
	private void onLoad() {
		// Ends both the refresh and the load-more animations and stamps the current time.
		refreshlv.stopRefresh();
		refreshlv.stopLoadMore();
		refreshlv.setRefreshTime(DateUtil.getNowTime());
	}
}
