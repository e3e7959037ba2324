/*
 * Shows the signed-in user's profile page: it loads the profile detail and a set of counters from
 * two server endpoints, paints them into the layout, and routes taps to other screens. Both loads
 * go through sendRequest, which tags each post with 0 or 1 so the shared callback knows whether to
 * fill model or mineModel. The two models live in fields that outlast the view, so onContentCreate
 * repaints from them when the stored user number still matches and refetches otherwise. onResume
 * refetches when another screen has raised Config.myDataRefresh, and isRequest keeps a new fetch
 * from starting while one is pending.
 */
package com.nortebex.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelin.opp.im.activity.contact.ContactsMainActivity;
import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.widget.audio.AudioPlayWidget;
import com.google.gson.Gson;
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
import com.nortebex.model.MineModel;
import com.nortebex.model.TeacherModel;
import com.nortebex.ui.activity.TeacherActivity;
import com.nortebex.ui.setting.MessageCenterActivity;
import com.nortebex.ui.setting.SettingActivity;
import com.nortebex.utils.SPHelper;
import com.nortebex.view.CircleBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Host activity, captured in onCreate and used as the context for toasts, intents and
	 * transitions.
	 */
	private Activity activity;
	/**
	 * Preferences helper that holds the user's "userno" and "identity" values read throughout this
	 * class.
	 */
	private SPHelper sp;
	private ImageView ivFace,ivSex,message, giftDot;
	private TextView tvName,tvSign,tvPraise,tvPublic,tvSecond,tvGift, tvAtt, tvFriend, tvPoint, tvPub, tvSec;
	private AudioPlayWidget playWidget;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Profile detail endpoint, requested with which = 0 and parsed into model.
	 */
	private String personUrl = Config.newsPace+"/api/user/detail";
	/**
	 * Counters endpoint, requested with which = 1 and parsed into mineModel.
	 */
	private String countUrl = Config.newsPace+"/api/user/usercenter";
	/**
	 * Raised when a request is posted and lowered by whichever callback returns first; one flag
	 * covers both requests.
	 */
	private boolean isRequest;
	/**
	 * Last loaded profile; it outlasts the view and is passed to the profile data screens.
	 */
	private TeacherModel model;
	/**
	 * Last loaded counters; onClick edits its unread and gift fields so a repaint from this cache
	 * keeps cleared badges off.
	 */
	private MineModel mineModel;
	/**
	 * Value sent as the "teacher" extra when opening the follow list.
	 */
	private String ATTENTION_TEACHER = "attention_teacher";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Activity, preferences and image options are set up here first; onContentCreate reads sp
		// and showDataToView uses the options.
		activity = getActivity();
		sp = SPHelper.make(activity.getApplicationContext());
		initOption();
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onResume() {
		// Config.myDataRefresh is a static flag raised by other screens, such as
		// MineIntegralActivity after earning points; it is cleared before refetching so each raise
		// reloads once.
		if(Config.myDataRefresh){
			Config.myDataRefresh = false;
			// If a load is still pending the reload is skipped, and since the flag is already
			// cleared that raise is not retried.
			if(!isRequest){
				sendRequest(0);
				sendRequest(1);
			}
		}
		super.onResume();
	}
	
	private void initOption() {
		// The avatar is cached in memory and on disk, decoded at a power-of-two sample size and
		// drawn through CircleBitmapDisplayer.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.displayer(new CircleBitmapDisplayer())
		.build();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	protected void onContentCreate(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the layout into vgContainer, from which every view below is looked up.
		addContentView(R.layout.mine_fragment);
		ivFace = (ImageView) vgContainer.findViewById(R.id.mine_iv_face);
		ivSex = (ImageView) vgContainer.findViewById(R.id.mine_iv_sex);
		message = (ImageView) vgContainer.findViewById(R.id.message);
		giftDot = (ImageView) vgContainer.findViewById(R.id.point_set);
		ivFace.setOnClickListener(this);
		tvName = (TextView) vgContainer.findViewById(R.id.mine_tv_name);
		tvSign = (TextView) vgContainer.findViewById(R.id.mine_tv_sign);
		tvPraise = (TextView) vgContainer.findViewById(R.id.mine_tv_praise);
		tvPublic = (TextView) vgContainer.findViewById(R.id.mine_tv_public);
		tvSecond = (TextView) vgContainer.findViewById(R.id.mine_tv_activity);
		tvPub = (TextView) vgContainer.findViewById(R.id.mine_public);
		tvSec = (TextView) vgContainer.findViewById(R.id.mine_activity);
		tvGift = (TextView) vgContainer.findViewById(R.id.mine_tv_setting);
		playWidget = (AudioPlayWidget) vgContainer.findViewById(R.id.tp_tv_voice);
		tvAtt = (TextView) vgContainer.findViewById(R.id.mine_tv_att);
		tvFriend = (TextView) vgContainer.findViewById(R.id.mine_tv_friend);
		tvPoint = (TextView) vgContainer.findViewById(R.id.mine_tv_point);
		vgContainer.findViewById(R.id.mine_tv_main).setOnClickListener(this);
		vgContainer.findViewById(R.id.mine_ll_item1).setOnClickListener(this);
		vgContainer.findViewById(R.id.mine_iv_set).setOnClickListener(this);
		vgContainer.findViewById(R.id.mine_iv_detail).setOnClickListener(this);
		vgContainer.findViewById(R.id.mine_ll_att).setOnClickListener(this);
		vgContainer.findViewById(R.id.mine_ll_friend).setOnClickListener(this);
		vgContainer.findViewById(R.id.mine_ll_point).setOnClickListener(this);
		tvGift.setOnClickListener(this);
		message.setOnClickListener(this);
		// Identity "1", which is also the default when none is stored, keeps the second row and
		// makes it clickable; any other identity hides that row and relabels the first.
		if("1".equals(sp.getStringData("identity", "1"))){
			tvPub.setText("发表的作品");
			tvSec.setText("活动作品");
			vgContainer.findViewById(R.id.mine_ll_item2).setOnClickListener(this);
		}else{
			tvPub.setText("作品");
			vgContainer.findViewById(R.id.mine_ll_item2).setVisibility(View.GONE);
		}
		// Three cases: no cached profile loads both parts; a cached profile whose userno differs
		// from the stored one is dropped and both reload; otherwise the cached profile is
		// repainted with no request.
		if(model == null){
			// Returning here while a load is pending also skips the counter repaint below; the
			// pending callback paints the views instead.
			if(isRequest) return;
			sendRequest(0);
			sendRequest(1);
		}else if(!sp.getStringData("userno", "").equals(model.userno)){
			if(isRequest) return;
			model = null;
			sendRequest(0);
			sendRequest(1);
		}else{
			showDataToView(model);
		}
		// Repaints counters from the cache when the view is rebuilt; this mirrors the which == 1
		// branch of the callback.
		if(mineModel != null){
			tvPublic.setText(mineModel.workCount);
			tvSecond.setText(mineModel.atiWorkCount);
			tvAtt.setText(mineModel.focusCount);
			tvFriend.setText(mineModel.friendsCount);
			tvPoint.setText(mineModel.point);
			tvPraise.setText(mineModel.sentiment);
			// The unread badge lights for any non-null value other than "0"; "3" lights it, null
			// or "0" does not.
			if(mineModel.unreadMsg != null && !"0".equals(mineModel.unreadMsg))
				message.setImageResource(R.drawable.message_on);
			else
				message.setImageResource(R.drawable.message_normal);
			// giftCount is compared against null, so it is a boxed number; null or 0 hides the
			// dot, any other value shows it.
			if(mineModel.giftCount != null && mineModel.giftCount != 0)
				giftDot.setVisibility(View.VISIBLE);
			else giftDot.setVisibility(View.GONE);
		}
	}
	private void showDataToView(TeacherModel model) {
		imageLoader.displayImage(model.headpic, ivFace, options);
		tvName.setText(model.username);
		// A voice signature replaces the text one: the player shows and the text turns INVISIBLE,
		// keeping its layout space, while without voice the player is removed with GONE.
		if(model.voiceSignature != null){
			playWidget.setVisibility(View.VISIBLE);
			tvSign.setVisibility(View.INVISIBLE);
			playWidget.setUrl(model.voiceSignature);
			playWidget.setLength(model.voiceLength);
		}else{
			playWidget.setVisibility(View.GONE);
			tvSign.setText(model.signature);
			tvSign.setVisibility(View.VISIBLE);
		}
		// Only this sex value changes the icon; any other value leaves the image the view already
		// shows.
		if("女".equals(model.sex)) ivSex.setImageResource(R.drawable.mine_female);
	}
	/** which = 0则获取特定个人信息 */
	public void sendRequest(int which) {
		// Raised before posting; both onSuccess and onFailure lower it.
		isRequest = true; 
		AjaxParams params = new AjaxParams();
		String url = null;
		// Both cases send the same userno and differ only in URL; any other which leaves url null.
		switch (which) {
		case 0:
			params.put("userno", sp.getStringData("userno", ""));
			url = personUrl;
			break;
		case 1:
			params.put("userno", sp.getStringData("userno", ""));
			url = countUrl;
			break;
		default:
			break;
		}
		showLoading();
		// which is passed to post as the last argument and comes back as t.which, which routes the
		// reply below.
		FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult t) {
				isRequest = false;
				dismissLoading();
				JSONObject obj = null;
				try {
					// baseJson holds the raw reply; a body that is not a JSON object shows a toast
					// and stops here.
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, "数据解析有误", Toast.LENGTH_SHORT).show();
					return;
				}
				// Only a status equal to CheckUtil.STATUS_OK is read; any other status shows the
				// server's "msg" text.
				if(obj.optInt("status") == CheckUtil.STATUS_OK){
					if(t.which == 0){
						Gson gson = new Gson();
						// The "data" field is mapped by Gson; a null result leaves the views
						// untouched, but model is now null so the next onContentCreate refetches.
						model = gson.fromJson(obj.optString("data"), TeacherModel.class);
						if(model != null)
						showDataToView(model);
					}else if(t.which == 1){
						Gson gson = new Gson();
						mineModel = gson.fromJson(obj.optString("data"), MineModel.class);
						// As with the detail, a reply without data parses to null.
						if(mineModel == null) return;
						tvPublic.setText(mineModel.workCount);
						tvSecond.setText(mineModel.atiWorkCount);
						tvAtt.setText(mineModel.focusCount);
						tvFriend.setText(mineModel.friendsCount);
						tvPoint.setText(mineModel.point);
						tvPraise.setText(mineModel.sentiment);
						if(mineModel.unreadMsg != null && !"0".equals(mineModel.unreadMsg))
							message.setImageResource(R.drawable.message_on);
						else
							message.setImageResource(R.drawable.message_normal);
						if(mineModel.giftCount != null && mineModel.giftCount != 0)
							giftDot.setVisibility(View.VISIBLE);
						else giftDot.setVisibility(View.GONE);
					}
				}else Toast.makeText(activity, obj.optString("msg"), Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFailure(int which, Throwable throwable) {
				// Any failure lowers the flag and hides the loading view, so a later resume or
				// view rebuild can try again.
				isRequest = false;
				dismissLoading();
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, which);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message:
			// Clears the unread badge locally before opening the message center, so a repaint from
			// mineModel keeps it off until the next counter load.
			if(mineModel != null) mineModel.unreadMsg = "0";
			message.setImageResource(R.drawable.message_normal);
			Intent messageCenter = new Intent(activity, MessageCenterActivity.class);
			startActivity(messageCenter);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mine_ll_item2:
			// from 0 makes MyActActivity build its list with type 5.
			Intent act = new Intent(activity, MyActActivity.class);
			act.putExtra("from", 0);
			startActivity(act);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mine_ll_item1:
			// from 0 makes MyPublicActivity build its list with type 3.
			Intent pub = new Intent(activity, MyPublicActivity.class);
			pub.putExtra("from", 0);
			startActivity(pub);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mine_iv_face:
			// Here the identity default is empty rather than "1", so with no stored identity the
			// teacher data screen opens.
			if("1".equals(sp.getStringData("identity", ""))){
				Intent myData = new Intent(activity, MyDataActivity.class);
				// Passes the cached profile, which is null until a detail load has succeeded.
				myData.putExtra("model", model);
				startActivity(myData);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}else{
				Intent myData = new Intent(activity, MyTeacherDataActivity.class);
				myData.putExtra("model", model);
				startActivity(myData);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.mine_iv_set:
			Intent set = new Intent(activity, SettingActivity.class);
			// Started with request code 0; onActivityResult below only forwards to super.
			startActivityForResult(set, 0);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mine_ll_att:		//点击关注
			// Opens without the slide transition the other items use.
			Intent intent = new Intent(getActivity(),TeacherActivity.class);
			intent.putExtra("teacher",ATTENTION_TEACHER);
			startActivity(intent);
			break;
		case R.id.mine_ll_friend:
			//进入联系人界面
			Intent contact = new Intent(activity,ContactsMainActivity.class);
			startActivity(contact);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mine_ll_point:
			Intent integral = new Intent(activity, MineIntegralActivity.class);
			// Passes the identity on; MineIntegralActivity shows its comment row only for "2".
			integral.putExtra("identity", sp.getStringData("identity", "1"));
			startActivity(integral);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mine_tv_main:
			Intent person = new Intent();
			// Identity "1" opens StudentActivity and any other value TeacherPersonActivity; both
			// receive the identity and userno.
			if("1".equals(sp.getStringData("identity", "1")))
				person.setClass(activity, StudentActivity.class);
			else
				person.setClass(activity, TeacherPersonActivity.class);
			person.putExtra("identity", sp.getStringData("identity", "1"));
			person.putExtra("userno", sp.getStringData("userno", ""));
			activity.startActivity(person);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mine_tv_setting:
			// Clears the gift dot locally, in the cached counters too, before opening the received
			// gifts screen.
			if(mineModel != null) mineModel.giftCount = 0;
			giftDot.setVisibility(View.GONE);
			Intent gift = new Intent(activity, ReceiveGiftActivity.class);
			startActivity(gift);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
