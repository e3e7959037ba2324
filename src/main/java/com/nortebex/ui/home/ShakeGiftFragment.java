/*
 * Shows one shake result inside the shake activity: for type 1 with a prize-type lottery result it
 * shows only the prize image, and for other lottery results it shows a work card with avatar,
 * name, time, voice, image or video, and gift count. Data comes in through the constructor or
 * setData before the views are built. onContentCreate inflates the layout, builds the shared image
 * options and then fills the views. Clicks all go through onClick: gift sending uses a bottom
 * dialog built once and a remembered selection index, and adding a friend sends a contact request
 * on a worker thread.
 */
package com.nortebex.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.utils.ContantsUtil;
import com.zenlelin.opp.im.utils.HttpServiceUtil;
import com.zenlelin.opp.im.utils.JsonResult;
import com.zenlelin.opp.im.utils.ThreadUtil;
import com.zenlelin.opp.im.widget.anotation.ViewInject;
import com.zenlelin.opp.im.widget.audio.AudioPlayWidget;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortebex.R;
import com.nortebex.common.BaseFragment;
import com.nortebex.common.PhotoViewActivity;
import com.nortebex.config.Config;
import com.nortebex.dto.ShakeInitDto;
import com.nortebex.dto.ShakeLotteryDto;
import com.nortebex.model.GiftModel;
import com.nortebex.utils.DialogUtil;
import com.nortebex.utils.TimeUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * 摇一摇领取礼物
 */
@SuppressLint("ValidFragment")
public class ShakeGiftFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Chooses which field the data object is cast into: 0 means ShakeInitDto, any other value
	 * means ShakeLotteryDto.
	 */
	private int type;
	private ShakeInitDto initData;
	private ShakeLotteryDto lotteryData;
	/**
	 * Replaced in onCreate by the host activity, so a value given to the constructor only matters
	 * until then.
	 */
	private Context context;
	
	@ViewInject(id = R.id.home_item_iv_face)
	private ImageView head;
	@ViewInject(id = R.id.home_item_tv_name)
	private TextView name;
	@ViewInject(id = R.id.home_item_tv_time)
	private TextView date;
	@ViewInject(id = R.id.home_item_ll_vv)
	private AudioPlayWidget audioPlay;
	@ViewInject(id = R.id.home_item_iv_img)
	private ImageView ivImg;
	@ViewInject(id = R.id.home_item_ll_love)
	private LinearLayout sendGift;
	@ViewInject(id = R.id.home_item_ll_comment)
	private LinearLayout addFriend;
	@ViewInject(id = R.id.home_item_love)
	private TextView sendGiftName;
	@ViewInject(id = R.id.home_item_tv_multi) // 多图标识
	private TextView tvMulti;
	@ViewInject(id = R.id.home_item_rl) // 整张的imageview
	private RelativeLayout rlImg;
	@ViewInject(id = R.id.home_item_iv_vc) // 图片上的播放按钮
	private ImageView ivVc;
	@ViewInject(id = R.id.gift)
	private ImageView ivPrize;
	@ViewInject(id = R.id.home_item)
	private LinearLayout workGift;
	
	private FinalBitmap finalBitmap; 
	private Bitmap defaultBitmap;
	
	/**
	 * Used when the system re-creates the fragment; type and data keep their defaults, so initView
	 * fills nothing unless setData is called before the views are built.
	 */
	public ShakeGiftFragment() {
	}
	
	/**
	 * context is the host activity, taken again in onCreate when the system re-creates the
	 * fragment through the empty constructor.
	 */
	public ShakeGiftFragment(int type,Context context, Object data) {
		this.type = type;
		this.context = context;
		// A data object that does not match the type throws ClassCastException here.
		if(type == 0){
			initData = (ShakeInitDto) data;
		}else{
			lotteryData = (ShakeLotteryDto) data;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		finalBitmap = FinalBitmap.create(context.getApplicationContext());
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.test_img01);
		// The host must be a ShakeInterestActivity; its gift list and loading dialog are used by
		// onClick and sendGift.
		activity = (ShakeInterestActivity) getActivity();
	}

	@Override
	protected void onContentCreate(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		addContentView(R.layout.fragment_shake_gift);
		// Built before initView because every ImageLoader call in initView and in the gift dialog
		// uses these options.
		options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.icon_default_gift)
					.showImageForEmptyUri(R.drawable.icon_default_gift)
					.showImageOnLoading(R.drawable.icon_default_gift)
					.showImageOnFail(R.drawable.icon_default_gift)
					.cacheInMemory(true)
					.cacheOnDisc(true).build();
		initView();
	}

	private void initView() {
		// Stops if view injection left any of these fields unbound, so later lines can dereference
		// them.
		if(head == null || name == null || date == null || audioPlay == null ||
				ivImg == null || sendGift == null || addFriend == null){
			return;
		}
		
		// 只展示抽奖结果
		if(type == 1 && lotteryData!=null){
			// Lottery type 1 is a prize: only the prize image is shown and the work card is
			// hidden.
			if(lotteryData.type == 1){
				ivPrize.setVisibility(View.VISIBLE);
				workGift.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(lotteryData.sn.prizeImage, ivPrize, options);
			}else{
				ivPrize.setVisibility(View.GONE);
				workGift.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(lotteryData.opusInfo.headpic, head, options);
				ImageLoader.getInstance().displayImage(lotteryData.opusInfo.pic, ivImg, options);
				name.setText(lotteryData.opusInfo.nickname);
				date.setText(TimeUtil.getFormatDateWord(lotteryData.opusInfo.createtime));
				// Without a voice URL the player is hidden and its URL cleared.
				if(lotteryData.opusInfo.subjectVoice == null){
					audioPlay.setVisibility(View.GONE);
					audioPlay.setUrl("");
				}else{
					audioPlay.setVisibility(View.VISIBLE);
					audioPlay.setLength(lotteryData.opusInfo.voiceLength);
					audioPlay.setUrl(lotteryData.opusInfo.subjectVoice);
				}
				
				// A count of 0 shows the plain label, and a count of 3 shows "送礼物(3)".
				if (lotteryData.opusInfo.praise == 0) {
					sendGiftName.setText("送礼物");
				} else {
					sendGiftName.setText("送礼物(" + lotteryData.opusInfo.praise+ ")");
				}
				// ispraise 0 picks the plain heart icon, and any other value picks the pressed
				// one.
				if (lotteryData.opusInfo.ispraise == 0) {
					sendGiftName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_item_love,
							0, 0, 0);
				} else {
					sendGiftName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_item_love_p,
							0, 0, 0);
				}
				// This view's id is home_item_love, which is the onClick case that opens the gift
				// dialog.
				sendGiftName.setOnClickListener(this);
				// 判断是否是视频
				if (lotteryData.opusInfo.vurl != null && !"".equals(lotteryData.opusInfo.vurl)) {
					// A non-empty vurl makes the card a video: pic is shown as a single cover with
					// the play icon, and the multi-image label is hidden.
					tvMulti.setVisibility(View.GONE);
					rlImg.setVisibility(View.VISIBLE);
					ivVc.setVisibility(View.VISIBLE);
					finalBitmap.display(ivImg,lotteryData.opusInfo.pic, 800, 800, null, defaultBitmap);
					ivImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent it = new Intent(Intent.ACTION_VIEW);
							// Opens the video in any app that handles ACTION_VIEW with the
							// video/mp4 type.
							Uri uri = Uri.parse(lotteryData.opusInfo.vurl);
							it.setDataAndType(uri, "video/mp4");
							context.startActivity(it);
						}
					});
				} else {
					ivVc.setVisibility(View.GONE);
					rlImg.setVisibility(View.VISIBLE);
					// pic is a comma-separated list. For "a.jpg,b.jpg" the card shows a.jpg with
					// the multi-image label, and the whole string goes to PhotoViewActivity,
					// starting at index 0.
					String[] pics = lotteryData.opusInfo.pic.split(",");
					finalBitmap.display(ivImg,pics[0], 800, 800, null, defaultBitmap);
					if (pics.length == 1) {
						tvMulti.setVisibility(View.GONE);
					} else {
						tvMulti.setVisibility(View.VISIBLE);
					}
					ivImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent pv = new Intent(context,PhotoViewActivity.class);
							pv.putExtra("index", 0);
							pv.putExtra("imagelist",lotteryData.opusInfo.pic);
							context.startActivity(pv);
							getActivity().overridePendingTransition(R.anim.zoomin,R.anim.alpha_outto);
						}
					});
				}
				// The container's id is home_item_ll_comment, which onClick maps to a friend
				// request.
				addFriend.setOnClickListener(this);
			}
		}
	}
	
	/**
	 * Only stores the data and does not redraw, so it must run before onContentCreate for the
	 * views to show it.
	 */
	public void setData(int type,Object data){
		this.type = type;
		if(type == 0){
			initData = (ShakeInitDto) data;
		}else{
			lotteryData = (ShakeLotteryDto) data;
		}
	}

	/**
	 * addContact blocks, so it runs through ThreadUtil; both outcomes post their Toast back with
	 * runOnUiThread.
	 */
	private void sendApply(final String message, final String hid) {
		ThreadUtil.thread(new ThreadUtil.CallBack() {
			@Override
			public void run() {
				try {
					EMContactManager.getInstance().addContact(hid, message);
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context, "发送请求成功,等待对方验证",Toast.LENGTH_SHORT).show();
						}
					});
				} catch (EaseMobException e) {
					e.printStackTrace();
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context, "请求添加好友失败",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_item_love:
			// The dialog and its gift items are built once and reused, so the selection in gift
			// survives closing and reopening it.
			if (giftDialog == null) {
				LayoutInflater li = getActivity().getLayoutInflater();
				View view = li.inflate(R.layout.dialog_gift_view, null);
				view.findViewById(R.id.dialog_gift_tv_send).setOnClickListener(
						this);
				view.findViewById(R.id.dialog_gift_v).setOnClickListener(this);
				llGift = (LinearLayout) view.findViewById(R.id.dialog_gift_ll);

				int tag = 0;
				for (GiftModel model : activity.listGift) {
					View item = li.inflate(R.layout.dialog_gift_item, null);
					ImageView iv = (ImageView) item.findViewById(R.id.dialog_gift_item_img);
					TextView tv = (TextView) item.findViewById(R.id.dialog_gift_item_text);
					if (model.point == 0) {
						tv.setText("免费");
					} else {
						tv.setText(model.point + "积分");
					}
					ImageLoader.getInstance().displayImage(model.raw,iv, options);
					// The tag is the item's position in listGift, and the selection code uses it
					// as a child index of llGift.
					iv.setTag(tag++);
					iv.setOnClickListener(this);
					llGift.addView(item);
				}
				giftDialog = new DialogUtil().bottomDialog(view, context);
			}
			giftDialog.show();
			break;
		case R.id.dialog_gift_item_img:
			// Tapping the selected gift clears it. Tapping another one checks it and unchecks the
			// previous one: with gift 2, tapping item 0 checks 0, unchecks 2 and sets gift to 0.
			int tag = (Integer) v.getTag();
			if (gift == tag) {
				// 取消掉当前点击的选择框
				((ImageView) llGift.getChildAt(tag).findViewById(R.id.dialog_gift_item_img))
						.setBackgroundResource(R.drawable.gift_uncheck);
				gift = -1;
			} else {
				// 设置当前点击的为选中状态
				((ImageView) llGift.getChildAt(tag).findViewById(R.id.dialog_gift_item_img))
						.setBackgroundResource(R.drawable.gift_check);
				if (gift != -1) {
					// 取消掉上次点击的选中状态
					((ImageView) llGift.getChildAt(gift).findViewById(R.id.dialog_gift_item_img))
							.setBackgroundResource(R.drawable.gift_uncheck);
				}
				gift = tag;
			}
			break;
		case R.id.dialog_gift_tv_send:
			// The dialog closes even when no gift is selected; the user must open it again to
			// choose.
			giftDialog.dismiss();
			if (gift == -1) {
				Toast.makeText(getActivity(), "请先选择礼物！", Toast.LENGTH_SHORT).show();
			} else {
				// The server gift id is the position plus one, so the first item sends giftId 1.
				sendGift(gift + 1, lotteryData.opusInfo.id, lotteryData.opusInfo.uid);
			}
			break;
		case R.id.home_item_ll_comment:
			// The current user number is sent as the request message to the work owner's hid.
			sendApply(ContantsUtil.userno, lotteryData.opusInfo.hid);
			break;
		}
	}
	
	private ShakeInterestActivity activity;
	
	private Dialog giftDialog;
	private LinearLayout llGift;
	/**
	 * -1 means no gift is selected; any other value is a position in listGift.
	 */
	private int gift = -1;
	/**
	 * The gift endpoint is built from Config.newsPace, and sendGift posts to it.
	 */
	private String giftUrl = Config.newsPace + "/api/gift/sendGift";
	private DisplayImageOptions options;
	
	/**
	 * Shows the host's loading dialog and hides it when the callback runs. On an OK status it
	 * raises the local praise count and updates the label, and on failure it shows the server's
	 * message.
	 */
	private void sendGift(Integer giftId, String workId, Integer toUser) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("giftId", giftId);
		params.put("workId", workId);
		params.put("toUser", toUser);
		activity.initLoading.show();
		HttpServiceUtil.request(giftUrl, "post", params,
				new HttpServiceUtil.CallBack() {
					@Override
					public void callback(JsonResult result) {
						activity.initLoading.dismiss();
						if (CheckUtil.checkStatusOk(result.status)) {
							Toast.makeText(context, "礼物赠送成功",
									Toast.LENGTH_SHORT).show();
							// Only the local copy is changed, and the heart icon chosen from
							// ispraise is not updated.
							lotteryData.opusInfo.praise ++;
							// 刷新礼物个数
							sendGiftName.setText("送礼物(" +lotteryData.opusInfo.praise+ ")");
						}else{
							Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
