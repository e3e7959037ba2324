/*
 * Runs a shake screen with three modes picked from a bottom radio group: a prize draw limited per
 * day, a random student and a random teacher. The accelerometer listener is registered in onResume
 * and removed in onPause, and it calls back on each shake. The callback checks the selected mode
 * and, for the draw, the remaining count; sendRequest then plays an animation and a vibration
 * before posting to the matching endpoint. Each reply fills a DTO that is shown in a fragment
 * swapped into shake_content by tag. The init request and every shake request share the isRequest
 * flag, so a shake is ignored while any of them is pending.
 */
package com.nortebex.ui.home;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelin.opp.im.utils.ContantsUtil;
import com.zenlelin.opp.im.activity.BasicActivity;
import com.zenlelin.opp.im.dialog.DialogLoading;
import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.utils.HttpServiceUtil;
import com.zenlelin.opp.im.utils.JsonResult;
import com.zenlelin.opp.im.widget.anotation.ViewInject;
import com.google.gson.reflect.TypeToken;
import com.nortebex.R;
import com.nortebex.config.Config;
import com.nortebex.dto.FriendsDto;
import com.nortebex.dto.ShakeInitDto;
import com.nortebex.dto.ShakeLotteryDto;
import com.nortebex.model.GiftModel;
import com.nortebex.model.TeacherModel;
import com.nortebex.utils.SPHelper;
import com.nortebex.utils.ShakeAnimationUtil;
import com.nortebex.utils.ShakeListenerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 摇一摇，摇有趣
 */
public class ShakeInterestActivity extends BasicActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener
{
	/**
	 * These double as fragment tags in the manager and as values of selected.
	 */
	private static final String FRIEND = "friend", TEACHER = "teacher", LOTTERY = "lottery", LOTTERY_INIT = "lottery_init";
	@ViewInject(id = R.id.back_btn) private ImageButton back;
	@ViewInject(id = R.id.shake_bottom) private RadioGroup group;
	@ViewInject(id = R.id.shake_lottery) private RadioButton shakeLottery;
	@ViewInject(id = R.id.shake_anim) private RelativeLayout animLayout;
	@ViewInject(id = R.id.shake_content) private FrameLayout shakeContent;
	@ViewInject(id = R.id.loading) private ProgressBar loading;
	@ViewInject(id = R.id.prompt_first) private TextView promptF;
	@ViewInject(id = R.id.prompt_second) private TextView promptS;
	@ViewInject(id = R.id.prompt_third) private TextView promptT;
	@ViewInject(id = R.id.image_top) private ImageView shakeTop;
	@ViewInject(id = R.id.image_bottom) private ImageView shakeBottom;
	private Vibrator vibrator;
	private ShakeListenerUtil shakeUtils;
	private SensorManager mSensorManager;
	private FragmentManager manager;
	/**
	 * Tag of the result fragment now attached; it starts empty, before any result has been shown.
	 */
	private String curFragmentTag = "";
	private TeacherModel teacherData;
	private FriendsDto friendData;
	private ShakeInitDto initDto;
	private ShakeLotteryDto lotteryDto;
	private String selected = LOTTERY;
	/**
	 * True while the init request or a shake request is in flight; sendRequest does nothing while
	 * it is set, and each reply callback clears it.
	 */
	private boolean isRequest;
	public DialogLoading initLoading;
	private SPHelper sp;
	/**
	 * Draws left today, computed as maxPerday minus partCount from the init reply and lowered by
	 * one after each successful draw.
	 */
	private int count;
	/**
	 * Whether draw mode may send a request; it is set from the init reply and cleared on any init
	 * failure.
	 */
	private boolean isShake = true;
	/**
	 * Activity id from the last successful init reply, sent as id with each draw request.
	 */
	private int initId;
	/**
	 * Text shown when a draw shake is refused; only the init failure branch sets it.
	 */
	private String failMessage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interest_shake);
		manager = getSupportFragmentManager();
		initLoading = new DialogLoading(context);
		sp = SPHelper.make(getApplicationContext());
		// The button is checked before setListener runs, so onCheckedChanged does not fire here
		// and the initLottery call below is the only init at start-up.
		shakeLottery.setChecked(true);
		initLottery();
		initShake();
		setListener();
	}
	
	/**
	 * 初始化摇一摇工具
	 */
	private void initShake()
	{
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		shakeUtils = new ShakeListenerUtil(context);
		shakeUtils.setCallBack(new ShakeListenerUtil.CallBack()
		{
			@Override
			public void callBack()
			{
				// A draw needs draw mode, a successful init and a nonzero count; a draw shake that
				// fails any of these falls through to the last branch.
				if (CheckUtil.checkEquels(selected, LOTTERY) && isShake && count != 0)
				{// 点击摇礼物页面
					sendRequest(LOTTERY);
				}
				else if (CheckUtil.checkEquels(selected, FRIEND))
				{
					sendRequest(FRIEND);
				}
				else if (CheckUtil.checkEquels(selected, TEACHER))
				{
					sendRequest(TEACHER);
				}
				else
				{
					promptF.setVisibility(View.VISIBLE);
					promptS.setVisibility(View.GONE);
					promptT.setVisibility(View.GONE);
					if (!CheckUtil.isNull(failMessage))
					{
						promptF.setText(failMessage);
					}
					else
					{
						// Shown when no failure text was stored, for example after init succeeded
						// with count 0.
						promptF.setText("今天的抽奖剩余次数为0次");
					}
				}
			}
		});
		
	}
	
	/**
	 * 初始化奖项
	 */
	private void initLottery()
	{

		// Refills listGift from the gift list endpoint on success; a failure leaves the list as it
		// was.
		HttpServiceUtil.request(giftListUrl, "post", null, new HttpServiceUtil.CallBack() {
			
			@Override
			public void callback(JsonResult result) {
				if(CheckUtil.checkStatusOk(result.status)){
					listGift.clear();
					List<GiftModel> data = result.get(new TypeToken<List<GiftModel>>(){});
					listGift.addAll(data);
				}
			}
		});
		
		// Set before the request so that shakes during init are ignored; the callback clears it
		// whatever the status.
		isRequest = true;
		initLoading.show();
		HttpServiceUtil.request(ContantsUtil.HOST + "/api/activity/shakeInit", "post", null, new HttpServiceUtil.CallBack()
		{
			@Override
			public void callback(JsonResult result)
			{
				isRequest = false;
				initLoading.dismiss();
				if (CheckUtil.checkStatusOk(result.status))
				{
					initDto = result.get(ShakeInitDto.class);
					promptF.setVisibility(View.VISIBLE);
					promptS.setVisibility(View.VISIBLE);
					promptT.setVisibility(View.VISIBLE);
					initId = initDto.id;
					// For example, maxPerday 5 and partCount 2 give count 3, which promptS shows,
					// and isShake becomes true.
					count = initDto.maxPerday - initDto.partCount;
					promptF.setText("今天的抽奖剩余次数为");
					promptS.setText(count + "");
					if (count > 0)
					{
						isShake = true;
					}
					else
					{
						isShake = false;
					}
				}
				else
				{
					isShake = false;
					promptF.setVisibility(View.VISIBLE);
					promptS.setVisibility(View.GONE);
					promptT.setVisibility(View.GONE);
					// Only these three codes set a message. Any other failure code keeps the
					// previous value of failMessage.
					if (result.status == 5000604)
					{// 暂时没有活动
						failMessage = "暂时没有活动";
					}
					if (result.status == 5000603)
					{// 今天的次数用完了
						failMessage = "今天的次数用完了";
					}
					if (result.status == 5000602)
					{// 全部的次数都用完了
						failMessage = "全部的次数都用完了";
					}
					promptF.setText(failMessage);
				}
			}
		});
	}
	
	/**
	 * 设置监听器
	 */
	private void setListener()
	{
		back.setOnClickListener(this);
		group.setOnCheckedChangeListener(this);
	}
	
	/**
	 * 点击切换按钮，设置显示的Fragment
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Every tab switch hides the last result and the prompts and shows the shake animation
		// area.
		shakeContent.setVisibility(View.GONE);
		animLayout.setVisibility(View.VISIBLE);
		promptS.setVisibility(View.GONE);
		promptT.setVisibility(View.GONE);
		promptF.setVisibility(View.GONE);
		switch (checkedId)
		{
			case R.id.shake_lottery:
				// Querying init again on return to the draw tab refreshes count, initId and the
				// prompts.
				initLottery();
				selected = LOTTERY;
				break;
			case R.id.shake_friend:
				selected = FRIEND;
				break;
			case R.id.shake_teacher:
				selected = TEACHER;
				break;
		}
	}
	
	/**
	 * 保存当前的fragment
	 */
	private Fragment setCurrentFragment(String detach, String attach)
	{
		// Detaches the fragment tagged detach, then reattaches the existing one tagged attach or
		// creates and adds it, all in one transaction. The fragment is returned before the commit
		// is applied, so callers set data on it before its views exist.
		Fragment currentFragment = manager.findFragmentByTag(attach);
		Fragment detachfragment = manager.findFragmentByTag(detach);
		FragmentTransaction ft = manager.beginTransaction();
		if (detachfragment != null)
		{
			ft.detach(detachfragment);
		}
		if (currentFragment == null)
		{
			// A new fragment is built from the current DTO fields, which the caller has just
			// filled from the reply.
			currentFragment = getFragmentByTag(attach);
			ft.add(R.id.shake_content, currentFragment, attach);
		}
		else
		{
			ft.attach(currentFragment);
		}
		ft.commit();
		return currentFragment;
	}
	
	/**
	 * 根据Tag获取对应的Fragment
	 */
	private Fragment getFragmentByTag(String tag)
	{
		Fragment fragment = null;
		if (LOTTERY.equals(tag))
		{
			fragment = new ShakeGiftFragment(1, context, lotteryDto);
		}
		else if (LOTTERY_INIT.equals(tag))
		{
			fragment = new ShakeGiftFragment(0, context, initDto);
		}
		else if (FRIEND.equals(tag))
		{
			fragment = new ShakeFriendsFragment(context, friendData);
		}
		else if (TEACHER.equals(tag))
		{
			fragment = new ShakeTeacherFragment(context, teacherData);
		}
		// Null for any other tag.
		return fragment;
	}
	
	/**
	 * 发送请求，根据type发送不同的请求
	 */
	private void sendRequest(final String type)
	{
		// Only one request runs at a time: while isRequest is true, extra shakes are dropped.
		if (!isRequest)
		{
			isRequest = true;
			animLayout.setVisibility(View.VISIBLE);
			shakeContent.setVisibility(View.GONE);
			ShakeAnimationUtil.startAnimation(shakeTop, shakeBottom, loading);
			vibrator.vibrate(500);
			// The network request is sent from the animation's callback, after the animation
			// reports back.
			ShakeAnimationUtil.setCallBack(new ShakeAnimationUtil.CallBacked()
			{
				@Override
				public void callBack()
				{
					if (CheckUtil.checkEquels(type, FRIEND))
					{
						HttpServiceUtil.request(ContantsUtil.HOST + "/api/user/randomStudent", "post", null, new HttpServiceUtil.CallBack()
						{
							@Override
							public void callback(JsonResult result)
							{
								// Cleared first so that a later shake can go out whether this
								// reply succeeded or not.
								isRequest = false;
								animLayout.setVisibility(View.GONE);
								shakeContent.setVisibility(View.VISIBLE);
								loading.setVisibility(View.GONE);
								if (CheckUtil.checkStatusOk(result.status))
								{
									friendData = result.get(FriendsDto.class);
									// Reuses or creates the friend fragment and detaches whichever
									// result fragment was showing.
									ShakeFriendsFragment fragment = (ShakeFriendsFragment) setCurrentFragment(curFragmentTag, FRIEND);
									fragment.setData(friendData);
									curFragmentTag = FRIEND;
									promptF.setVisibility(View.VISIBLE);
									promptF.setText("没兴趣,继续摇一摇");
								}
								else
								{
									Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
								}
								promptS.setVisibility(View.GONE);
								promptT.setVisibility(View.GONE);
							}
						});
					}
					if (CheckUtil.checkEquels(type, TEACHER))
					{
						HttpServiceUtil.request(ContantsUtil.HOST + "/api/user/randomTeacher", "post", null, new HttpServiceUtil.CallBack()
						{
							@Override
							public void callback(JsonResult result)
							{
								isRequest = false;
								animLayout.setVisibility(View.GONE);
								shakeContent.setVisibility(View.VISIBLE);
								loading.setVisibility(View.GONE);
								if (CheckUtil.checkStatusOk(result.status))
								{
									teacherData = result.get(TeacherModel.class);
									ShakeTeacherFragment f = (ShakeTeacherFragment) setCurrentFragment(curFragmentTag, TEACHER);
									f.setData(teacherData);
									curFragmentTag = TEACHER;
									promptF.setVisibility(View.VISIBLE);
									promptF.setText("没兴趣,继续摇一摇");
								}
								else
								{
									Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
								}
								promptS.setVisibility(View.GONE);
								promptT.setVisibility(View.GONE);
							}
						});
					}
					if (CheckUtil.checkEquels(type, LOTTERY))
					{
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("id", initId);
						HttpServiceUtil.request(ContantsUtil.HOST + "/api/activity/shakeResult", "post", params, new HttpServiceUtil.CallBack()
						{
							@Override
							public void callback(JsonResult result)
							{
								isRequest = false;
								animLayout.setVisibility(View.GONE);
								shakeContent.setVisibility(View.VISIBLE);
								loading.setVisibility(View.GONE);
								if (CheckUtil.checkStatusOk(result.status))
								{
									lotteryDto = result.get(ShakeLotteryDto.class);
									ShakeGiftFragment fragment = (ShakeGiftFragment) setCurrentFragment(curFragmentTag, LOTTERY);
									fragment.setData(1, lotteryDto);
									curFragmentTag = LOTTERY;
									promptF.setVisibility(View.VISIBLE);
									promptF.setText("今天抽奖剩余次数为");
									promptS.setVisibility(View.VISIBLE);
									// Shows the value after this draw and then stores it: count 3
									// shows 2 and becomes 2. At 0 the shake callback stops sending
									// draws.
									promptS.setText((count - 1) + "");
									count--;
									promptT.setVisibility(View.VISIBLE);
								}
								else
								{
									// A failed draw leaves count unchanged.
									promptF.setText("");
									promptS.setVisibility(View.GONE);
									promptT.setVisibility(View.GONE);
									Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}
			});
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Fetched again here as well as in initShake; onPause cancels it.
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Registered here and removed in onPause, so shakes are detected only while the screen is
		// resumed.
		mSensorManager.registerListener(shakeUtils, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	@Override
	protected void onPause()
	{
		// mSensorManager is set in onResume, which the lifecycle runs before any onPause.
		mSensorManager.unregisterListener(shakeUtils);
		vibrator.cancel();
		super.onPause();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_btn:
				finish();
				break;
		}
	}
	/**
	 * Filled by the gift list request in initLottery.
	 */
	public List<GiftModel> listGift = new ArrayList<GiftModel>();
	/**
	 * As a field initializer it is set at construction, before onCreate reaches initLottery.
	 */
	private String giftListUrl = Config.newsPace+"/api/gift/list";
}
