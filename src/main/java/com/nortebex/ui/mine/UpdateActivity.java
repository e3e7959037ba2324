/*
 * Edits a teacher profile: it takes the model from the "model" extra or fetches it, fills the
 * form, and on the confirm tap copies the form back into the model and posts it. Every network
 * call goes through sendRequest with a code from 0 to 5. That code returns in the callback as
 * result.which and decides how the reply changes the model and the views. Popup pickers post their
 * choices to a Handler, and handleMessage records list indices that the save step turns back into
 * region codes from a local database. Images go from camera or album to a crop (request 3) and are
 * then uploaded, and the returned path is kept for the update. The model, the index fields,
 * isShowing and isRequest are shared between the click handlers, the message handler and the HTTP
 * callback.
 */
package com.nortebex.ui.mine;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.utils.SdCardUtil;
import com.zenlelin.opp.im.utils.StringUtil;
import com.zenlelin.opp.im.widget.RecordWidget;
import com.zenlelin.opp.im.widget.audio.AudioPlayWidget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nortebex.R;
import com.nortebex.common.BaseActivity;
import com.nortebex.config.Config;
import com.nortebex.http.AjaxCallBack;
import com.nortebex.http.AjaxParams;
import com.nortebex.http.FinalHttp;
import com.nortebex.http.entryhandler.HttpResult;
import com.nortebex.model.HobbyModel;
import com.nortebex.model.TeacherModel;
import com.nortebex.ui.MainActivity;
import com.nortebex.utils.DBUtil;
import com.nortebex.utils.DialogUtil;
import com.nortebex.utils.ImageUtil;
import com.nortebex.utils.PopuWinUtil;
import com.nortebex.utils.SPHelper;
import com.nortebex.utils.TakePictureUtil;
import com.nortebex.utils.sycnfile.SycnFileUtil;
import com.nortebex.view.CircleBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新资料
 * 
 */
public class UpdateActivity extends BaseActivity implements Handler.Callback {

	private TextView tvSubject, tvHome, tvFixed, tvProvince, tvCity,
			tvZone, tvAge, tvAvatar, tvTProvince, tvTCity, tvTZone;
	private TextView tvMan, tvFemale, tvImg;
	private EditText etName, etSchool, etContent, etSign, etAddr, etTaddr ;
	private ImageView ivFace, ivAvatar, inputType, record;
	private AudioPlayWidget tvVoice;
	private LinearLayout llHome, llFixed;
	private Handler handler;
	
	/**
	 * Indices into listProvince, listCity and listArea for the fixed-service address, where -1
	 * means nothing chosen or not resolved from the model. Picking a province resets city and area
	 * to -1, and saving reads column [1] of each indexed row.
	 */
	private int province = -1;// 上次选择的省
	private int city = -1;// 上次选择的市
	private int area = -1;// 上次选择的区
	/**
	 * Parent labels that the current city and zone popups were built for. onClick compares them
	 * with the label now shown and rebuilds the child list and popup when they differ.
	 */
	private String strProvince, strCity, strTCity, strTProvince; 
	private SQLiteDatabase sdb;
	/**
	 * Popups are created on first tap. The city and zone ones are recreated whenever their parent
	 * label changes.
	 */
	private PopupWindow pwProvince, pwCity, pwArea, pwAge, pwTProvince, pwTCity, pwTArea, pwSubject;
	/**
	 * Each row is a two-element array: [0] is the label shown and [1] is the key matched against
	 * model codes or passed to the next database query. listAge rows use the same value for both.
	 */
	private List<String[]> listProvince, listCity, listArea, listAge, listSubject, listTProvince, listTCity, listTArea ;
	/**
	 * One flag shared by every picker: while it is true, tapping any picker dismisses that
	 * picker's popup and returns instead of opening it. Only handleMessage clears it, on a message
	 * whose arg2 is not 1.
	 */
	private boolean isShowing;
	/**
	 * True when the signature is a voice clip; decides whether the update sends signature_url and
	 * voiceLength.
	 */
	private boolean isAudio;
	
	/**
	 * Endpoints: profile detail (request 0), file upload for avatar, cover and voice (1, 4, 5),
	 * profile update (2) and hobby list (3).
	 */
	private String myUrl = Config.newsPace + "/api/user/detail";
	private String imgUrl = Config.newsPace + "/api/file/upload";
	private String updateUrl = Config.newsPace + "/api/profile/update";
	private String hobbyUrl = Config.newsPace + "/api/user/hobby";
	private TakePictureUtil tpu;
	private Dialog dialog, delDialog;
	private File file;
	private SPHelper sp;
	private TeacherModel model;
	private String sex;
	private String[] subject_str = { "美术", "音乐", "其他" };
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Keeps repeated ACTION_DOWN events from starting a second recording before ACTION_UP.
	 */
	private boolean recording;
	
	/**
	 * True from the start of sendRequest until its callback, and the confirm tap does nothing
	 * while it is set.
	 */
	private boolean isRequest;
	/**
	 * Bare path returned by an avatar upload. model.headpic holds the same path prefixed with
	 * Config.newsRes. It stays empty until an upload succeeds, and then the update sends it in
	 * place of model.headpic.
	 */
	private String headPic = "";
	/**
	 * Path and length of the last recording that stopRecord accepted in this session.
	 */
	private String voiceFile, voiceSecond;
	private int popupOffset, img_size;
	/**
	 * Cover path as it was loaded, kept so the update sends avatar only when the cover has
	 * changed.
	 */
	private String incomingAvatar;
	/**
	 * Indices for the home-visit address lists, with the same rules as province, city and area.
	 */
	private int tprovince = -1;
	private int tcity = -1;
	private int tarea = -1;
	/**
	 * 0 when the avatar picker was opened, 1 for the cover; onActivityResult reads it to choose
	 * the crop size and the upload code.
	 */
	private int big;
	
	/**
	 * Key read from preferences and handed to RecordWidget on both start and stop.
	 */
	private String hid;
	private RecordWidget recordWidget;

	/**
	 * Binds views and listeners, opens the region database, builds the age list, then shows the
	 * model from the intent or fetches it with request 0.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.mine_update_activity);

		sp = SPHelper.make(getApplicationContext());
		sex = "男";
		tpu = new TakePictureUtil();
		// density is truncated to int before scaling. For example, 1.5 gives 1, so img_size is 55
		// and popupOffset is 8; 3.0 gives 165 and 24. popupOffset shifts the address dropdowns to
		// the left.
		int density = (int) getResources().getDisplayMetrics().density;
		img_size = density * 55;
		initOption();
		hid = sp.getStringData("hid", "");

		// 声音区域
		tvVoice = (AudioPlayWidget) findViewById(R.id.mine_ll_voice);
		recordWidget = (RecordWidget)findViewById(R.id.mine_iv_widget);
		// 头像
		ivFace = (ImageView) findViewById(R.id.mine_iv_img);
		tvImg = (TextView) findViewById(R.id.mine_tv_img);
		ivAvatar = (ImageView) findViewById(R.id.mine_iv_big);
		tvAvatar = (TextView) findViewById(R.id.mine_tv_big);
		// 话筒
		inputType = (ImageView) findViewById(R.id.voice_keybord);
		record = (ImageView) findViewById(R.id.record_btn);
		
		// 输入框
		etName = (EditText) findViewById(R.id.mine_et_name);
		etSchool = (EditText) findViewById(R.id.mine_et_school);
		etContent = (EditText) findViewById(R.id.mine_et_content);
		etSign = (EditText)findViewById(R.id.mine_et_sign);
		etTaddr = (EditText) findViewById(R.id.mine_et_taddr);
		etAddr = (EditText) findViewById(R.id.mine_et_addr);
		// 性别 年龄 科目
		tvMan = (TextView) findViewById(R.id.mine_tv_man);
		tvFemale = (TextView) findViewById(R.id.mine_tv_female);
		tvAge = (TextView)findViewById(R.id.mine_tv_age);
		tvSubject = (TextView) findViewById(R.id.mine_tv_subject);
		// 地址
		tvHome = (TextView) findViewById(R.id.mine_tv_home);
		tvFixed = (TextView) findViewById(R.id.mine_tv_fex);
		tvTProvince = (TextView)findViewById(R.id.mine_tv_tprovince);
		tvTCity = (TextView)findViewById(R.id.mine_tv_tcity);
		tvTZone = (TextView)findViewById(R.id.mine_tv_tzone);
		tvProvince = (TextView) findViewById(R.id.mine_tv_province);
		tvCity = (TextView) findViewById(R.id.mine_tv_city);
		tvZone = (TextView) findViewById(R.id.mine_tv_zone);
		llHome = (LinearLayout) findViewById(R.id.mine_ll_home);
		llFixed = (LinearLayout) findViewById(R.id.mine_ll_fex);

		// title_view
		tvTitle.setText("编辑个人资料");
		TextView tvRight = (TextView) findViewById(R.id.title_view_tv_right);
		tvRight.setTextColor(getResources().getColor(R.color.color_666666));
		tvRight.setText("确定");
		tvRight.setOnClickListener(this);

		ivFace.setOnClickListener(this);
		tvImg.setOnClickListener(this);
		ivAvatar.setOnClickListener(this);
		tvAvatar.setOnClickListener(this);
		inputType.setOnClickListener(this);
		
		tvMan.setOnClickListener(this);
		tvFemale.setOnClickListener(this);
		tvAge.setOnClickListener(this);
		tvSubject.setOnClickListener(this);
		tvHome.setOnClickListener(this);
		tvFixed.setOnClickListener(this);
		tvTProvince.setOnClickListener(this);
		tvTCity.setOnClickListener(this);
		tvTZone.setOnClickListener(this);
		tvProvince.setOnClickListener(this);
		tvCity.setOnClickListener(this);
		tvZone.setOnClickListener(this);
		
		// 按住录音，松开上传
		record.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for down and move keeps this view receiving the gesture until
				// ACTION_UP. Any other action, for example a cancel, discards the recording and
				// returns false.
				boolean ret = true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (!recording) {
						recording = true;
						recordWidget.startRecord(UpdateActivity.this, hid);
						v.setPressed(true);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					v.setPressed(false);
					recording = false;
					// Only a recording that stopRecord accepts is uploaded, as request 5, using
					// the path and seconds the widget reports.
					if(recordWidget.stopRecord(UpdateActivity.this, hid)){
						voiceFile = recordWidget.getVoicePath();
						voiceSecond = recordWidget.getSeconds();
						sendRequest(5, null);
					}
					break;
				default:
					if(recordWidget != null){
						recordWidget.discardRecord();
					}
					ret = false;
				}
				return ret;
			}
		});
		
		// Picker popups post their results here, so picks reach handleMessage on the thread that
		// ran onCreate.
		handler = new Handler(this);
		popupOffset = density * 8;
		// Provinces are read once now. City and zone lists are queried later, per parent key, when
		// a picker needs them.
		sdb = DBUtil.openDatabase(UpdateActivity.this);
		listProvince = DBUtil.queryProvince(sdb);
		// Must follow the province query, because setOnTop also copies the reordered list into
		// listTProvince so the two address pickers hold separate list objects.
		setOnTop();
		
		// Ages 18 to 60 inclusive give 43 rows, so popup index 0 is "18" and index 42 is "60".
		listAge = new ArrayList<String[]>();
		for(int i = 18; i <= 60; i++){
			String[] s = { i + "", i + "" };
			listAge.add(s);
		}
		
		model = (TeacherModel) getIntent().getSerializableExtra("model");
		// Without the extra, the form fills only after request 0 succeeds. Until then model is
		// null, and handlers that need it create a blank one.
		if (model == null) {
			sendRequest(0, null);
		} else {
			showDataToView();
		}
		
		tvVoice.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The confirm dialog is built once and reused. Confirming clears
				// model.voiceSignature and the player URL, hides the player and shows the recorder
				// again.
				if(delDialog == null){
					delDialog = new DialogUtil().deleteDialog(UpdateActivity.this, "确定删除吗？", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.dialog_del_tv_sure:
								tvVoice.setVisibility(View.GONE);
								model.voiceSignature = "";
								recordWidget.setVisibility(View.VISIBLE);
								tvVoice.setUrl("");
								break;
							default:
								break;
							}
						}
					});
				}
				delDialog.show();
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}
	
	/**
	 * Both profile images use these options: memory and disk caching, power-of-two downsampling
	 * and a circular displayer.
	 */
	private void initOption() {
		options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.displayer(new CircleBitmapDisplayer())
					.build();
		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * Moves the row labelled "广东省" to the front, if there is one, so it heads both province
	 * pickers. It then copies the list, with the same row arrays, into listTProvince.
	 */
	private void setOnTop(){
		if(listProvince != null){
			int size = listProvince.size();
			for(int i = 0; i < size; i++){
				String[] arr = listProvince.get(i);
				if("广东省".equals(arr[0])){
					listProvince.remove(i);
					listProvince.add(0, arr);
					break;
				}
			}
			listTProvince = new ArrayList<String[]>();
			listTProvince.addAll(listProvince);
		}
	}
	
	/**
	 * Fills the form from model, then turns the stored province, city and zone codes of both
	 * addresses into list indices so the pickers and the save step start from the saved choice.
	 */
	private void showDataToView(){
		incomingAvatar = model.avatar;
		imageLoader.displayImage(model.headpic, ivFace, options);
		imageLoader.displayImage(model.avatar, ivAvatar, options);
		etName.setText(model.username);
		etSchool.setText(model.school);
		if(model.tc_content != null && !"".equals(model.tc_content.trim())){
			etContent.setText(model.tc_content);
		}
		if(model.signature != null && !"".equals(model.signature.trim())){
			etSign.setText(model.signature);
		}
		
		// Only the matching option gets the selected drawable; the other keeps whatever its layout
		// gives it.
		if ("男".equals(model.sex)) {
			sex = "男";
			tvMan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mine_man,	0, R.drawable.ic_select_p, 0);
		} else {
			sex = "女";
			tvFemale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mine_female, 0, R.drawable.ic_select_p, 0);
		}
		
		tvAge.setText(model.age + "");
		
		// Subject is 1-based against subject_str: 2 shows "音乐", and 0 leaves the label empty.
		if(model.subject != 0){
			tvSubject.setText(subject_str[model.subject - 1]);
		} else {
			tvSubject.setText("");
		}
		
		// The home-visit and fixed-address sections are shown and filled only when their flag is
		// 1; otherwise they keep their layout state.
		if (model.ishome_tc == 1) {
			tvHome.setSelected(true);
			tvHome.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_select_p, 0);
			llHome.setVisibility(View.VISIBLE);
			tvTProvince.setText(model.tc_provincename);
			tvTCity.setText(model.tc_cityname);
			tvTZone.setText(model.tc_zonename);
			etTaddr.setText(model.tc_address);
		}
		if (model.isfixed_addr == 1) {
			tvFixed.setSelected(true);
			tvFixed.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_select_p, 0);
			llFixed.setVisibility(View.VISIBLE);
			tvProvince.setText(model.provincename);
			tvCity.setText(model.cityname);
			tvZone.setText(model.zonename);
			etAddr.setText(model.address);
		}
		
		// Linear search by code in column [1]. When the province code matches no row, province
		// stays -1, no city or zone list is queried, and city and area stay -1 too.
		int len = listProvince.size();
		for(int i = 0; i < len; i++){
			if(model.province.equals(listProvince.get(i)[1])){
				province = i;
				break;
			}
		}
		if(province != -1){
			listCity = DBUtil.queryCity(sdb, listProvince.get(province)[1]);
			len = listCity.size();
			for(int i = 0; i < len; i++){
				if(model.city.equals(listCity.get(i)[1])){
					city = i;
					break;
				}
			}
		}
		if(city != -1){
			listArea = DBUtil.queryArea(sdb, listCity.get(city)[1]);
			len = listArea.size();
			for(int i = 0; i < len; i++){
				if(model.zone.equals(listArea.get(i)[1])){
					area = i;
					break;
				}
			}
		}
		
		// Same resolution for the home-visit address, against the separate listTProvince.
		len = listTProvince.size();
		for(int i = 0; i < len; i++){
			if(model.tc_province.equals(listTProvince.get(i)[1])){
				tprovince = i;
				break;
			}
		}
		if(tprovince != -1){
			listTCity = DBUtil.queryCity(sdb, listTProvince.get(tprovince)[1]);
			len = listTCity.size();
			for(int i = 0; i < len; i++){
				if(model.tc_city.equals(listTCity.get(i)[1])){
					tcity = i;
					break;
				}
			}
		}
		if(tcity != -1){
			listTArea = DBUtil.queryArea(sdb, listTCity.get(tcity)[1]);
			System.out.println(tarea +"-init tarea->" + listTArea.size());
			len = listTArea.size();
			for(int i = 0; i < len; i++){
				if(model.tc_zone.equals(listTArea.get(i)[1])){
					tarea = i;
					break;
				}
			}
		}
	}

	/**
	 * Builds the parameters for request `which` (0 profile, 1 avatar, 2 update, 3 hobbies, 4
	 * cover, 5 voice) and posts them. `path` is read only by 1 and 4. `which` travels with the
	 * call so the callback can branch on it.
	 */
	private void sendRequest(int which, String path) {
		AjaxParams params = new AjaxParams();
		String url = "";
		// Set before the switch, so the image cases that return early must clear it and dismiss
		// the loading view themselves, as they do.
		isRequest = true;
		showLoading();
		switch (which) {
			case 0:// 个人资料
				params.put("userno", sp.getStringData("userno", ""));
				url = myUrl;
				break;
			case 1:// 头像
				// The avatar is loaded with a 350 by 350 bound and sent as file1 with type 1; the
				// cover below uses 800 by 800.
				try {
					File file = new File(path);
					params.put("file1", ImageUtil.Bitmap2InputStream(ImageUtil.loadBitmap(350, 350, file.getPath(),false)), file.getName());
					params.put("type", "1");
				} catch (Exception e) {
					Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
					dismissLoading();
					isRequest = false;
					return;
				}
				url = imgUrl;
				break;
			case 2:// 更新
				url = updateUrl;
				params.put("userno", sp.getStringData("userno", ""));
				// A fresh upload wins; otherwise the stored headpic is sent again.
				if(!CheckUtil.isNull(headPic)){
					params.put("headpic",headPic);
				} else {
					params.put("headpic",model.headpic);
				}
				params.put("username",model.username);
				params.put("school",model.school);
				params.put("sex",model.sex);
				params.put("age",model.age + "");
				params.put("subject",model.subject+"");
				params.put("tc_content",model.tc_content);
				params.put("signature",model.signature);
				params.put("ishome_tc",model.ishome_tc+"");
				params.put("isfixed_addr",model.isfixed_addr+"");
				params.put("province",model.province);
				params.put("city",model.city);
				params.put("zone",model.zone);
				params.put("address",model.address);
				params.put("tc_province",model.tc_province);
				params.put("tc_city",model.tc_city);
				params.put("tc_zone",model.tc_zone);
				params.put("tc_address",model.tc_address);
				
				// Voice mode sends the uploaded clip path. Its length comes from this session's
				// recording when there is one, else from the loaded model.
				if(isAudio){
					params.put("signature_url", model.voiceSignature);
					if(CheckUtil.isNull(voiceSecond)){
						params.put("voiceLength", model.voiceLength);
					} else {
						params.put("voiceLength", voiceSecond);
					}
				} else {
					params.put("signature", model.signature);
				}
				// Example: the cover loaded as one path and an upload set another, so avatar is
				// sent; with no new upload the two match and avatar is left out.
				if(!CheckUtil.checkEquels(incomingAvatar, model.avatar)){
					params.put("avatar", model.avatar);
				}
				break;
			case 3:// 爱好
				// The hobby request sends no parameters.
				url = hobbyUrl;
				break;
			case 4:// 封面
				try {
					File file = new File(path);
					params.put("file1", ImageUtil.Bitmap2InputStream(ImageUtil.loadBitmap(800, 800, file.getPath(),false)), file.getName());
					params.put("type", "1");
				} catch (Exception e) {
					Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
					dismissLoading();
					isRequest = false;
					return;
				}
				url = imgUrl;
				break;
			case 5:// 语音
				try {
					File voicefile = new File(voiceFile);
					params.put("file1", voicefile);
					params.put("type", "2");
				} catch (Exception e) {
					Toast.makeText(this, "语音读取失败", Toast.LENGTH_SHORT).show();
					sendRequest(2, null);
					return;
				}
				url = imgUrl;
				break;
		}
		// The last argument comes back as result.which on success and as the which argument on
		// failure.
		FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {
			public void onSuccess(HttpResult result) {
				System.out.println("result------------------>" + result.baseJson);
				isRequest = false;
				dismissLoading();
				JSONObject obj = null;
				
				// An unparseable reply returns here with the loading view already dismissed and no
				// message shown.
				try {
					obj = new JSONObject(result.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				
				// A reply counts as success when status equals CheckUtil.STATUS_OK or resultcode
				// is 9; any other reply shows its msg text.
				if (obj.optInt("status") == CheckUtil.STATUS_OK || 
						obj.optInt("resultcode") == 9) {
					if(result.which == 0){// 基本数据
						Gson gson = new Gson();
						model = gson.fromJson(obj.optString("data"), TeacherModel.class);
						if(model != null){
							showDataToView();
						}
					} else if(result.which == 1){// 头像
						// An avatar upload may finish before the profile has loaded, so a blank
						// model is made to hold the path.
						if(model == null){
							model = new TeacherModel();
						}
						// Preferences and headPic keep the bare returned path, while model.headpic
						// and the image view get it prefixed with Config.newsRes.
						sp.setStringData("headpic", obj.optString("data"));
						model.headpic = Config.newsRes + obj.optString("data");
						headPic = obj.optString("data");
						imageLoader.displayImage(Config.newsRes + obj.optString("data"), ivFace, options);
					} else if(result.which == 2){// 更新
						// The refresh flag and cached name, avatar and school are set before
						// doFinish, which may send the user to MainActivity or stay on this page.
						Config.myDataRefresh = true;
						sp.setStringData("username", model.username);
						sp.setStringData("headpic", model.headpic);
						sp.setStringData("school", model.school);
						doFinish();
						Toast.makeText(UpdateActivity.this, "更新个人资料成功", Toast.LENGTH_SHORT).show();
					} else if(result.which == 3){// 爱好
						sp.setStringData("hobby", obj.optString("data"));
					} else if(result.which == 4){// 封面
						if(model == null){
							model = new TeacherModel();
						}
						// Unlike the avatar, the cover is stored without the prefix, which keeps
						// it comparable with incomingAvatar.
						model.avatar = obj.optString("data");
						imageLoader.displayImage(Config.newsRes + model.avatar, ivAvatar, options);
					} else if(result.which == 5){// 语音
						if(model == null){
							model = new TeacherModel();
						}
						// A successful voice upload swaps the text signature for the player, which
						// shows the clip at Config.newsRes plus the returned path and this
						// recording's length.
						model.voiceSignature = obj.optString("data");
						tvVoice.setVisibility(View.VISIBLE);
						tvVoice.setUrl(Config.newsRes+ model.voiceSignature);
						tvVoice.setLength(voiceSecond);
						etSign.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(UpdateActivity.this, obj.optString("msg"),Toast.LENGTH_SHORT).show();
				}
			}

			public void onFailure(int which, Throwable throwable) {
				isRequest = false;
				dismissLoading();
				Toast.makeText(UpdateActivity.this, "网络有误", Toast.LENGTH_SHORT)
						.show();
			}
		}, which);
	}
	
	/**
	 * Handles the photo-dialog buttons, the pickers, the section toggles and the confirm tap.
	 * super.onClick runs after the switch unless a branch has already returned.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dialog_public_tv_camera:// 拍照
				dialog.dismiss();
				// The camera's output file is kept so onActivityResult can crop it from request 1.
				file = tpu.startCamera(this);
				break;
			case R.id.dialog_public_tv_album:// 相册
				dialog.dismiss();
				tpu.selectPictrue(UpdateActivity.this);
				break;
			case R.id.dialog_public_tv_cancel:// 取消
				dialog.dismiss();
				break;
			// Image and label both open the shared photo dialog; big records whether the avatar or
			// the cover is being replaced.
			case R.id.mine_iv_img:
			case R.id.mine_tv_img:// 头像
				big = 0;
				if (dialog == null) {
					dialog = new DialogUtil().picDialog(UpdateActivity.this,	UpdateActivity.this);
				}
				dialog.show();
				break;
			case R.id.mine_iv_big:
			case R.id.mine_tv_big:// 封面
				big = 1;
				if (dialog == null) {
					dialog = new DialogUtil().picDialog(UpdateActivity.this,	UpdateActivity.this);
				}
				dialog.show();
				break;
			// Only sex changes here; the model takes it on save.
			case R.id.mine_tv_man:// 性别 男
				sex = "男";
				tvMan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mine_man, 0,R.drawable.ic_select_p, 0);
				tvFemale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mine_female, 0, R.drawable.ic_select, 0);
				break;
			case R.id.mine_tv_female:// 性别 女
				sex = "女";
				tvMan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mine_man, 0,R.drawable.ic_select, 0);
				tvFemale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mine_female, 0, R.drawable.ic_select_p, 0);
				break;
			// The age popup is built once and reports with message code 0.
			case R.id.mine_tv_age:
				if(pwAge == null){
					PopuAreaAdapter adapter = new PopuAreaAdapter(this, listAge);
					pwAge = PopuWinUtil.listPopuWindow(UpdateActivity.this, tvAge, adapter, 0, handler);
				}
				if(isShowing){
					pwAge.dismiss();
					return;
				} else {
					isShowing = true;
					pwAge.showAsDropDown(tvAge, 0, 0);
				}
				break;
			case R.id.mine_tv_subject:
				// The hobby list is fetched once and cached in preferences. This tap only fetches
				// it, and a second tap opens the list. An empty cached list leaves listSubject
				// null.
				if(sp.getStringData("hobby", null) == null){
					sendRequest(3, null);
					return;
				} else {
					Gson gson = new Gson();
					List<HobbyModel> lst = gson.fromJson(sp.getStringData("hobby", null), new TypeToken<List<HobbyModel>>() {}.getType());
					// listSubject is built from the cached hobbies only the first time, and the
					// popup is built once from it.
					if(lst.size() != 0 && listSubject == null){
						listSubject = new ArrayList<String[]>();
						for(HobbyModel m : lst){
							String[] str = { m.classname, m.ID };
							listSubject.add(str);
						}
					}
					if(pwSubject == null){
						PopuAreaAdapter adapter = new PopuAreaAdapter(this, listSubject);
						pwSubject  = PopuWinUtil.listPopuWindow(UpdateActivity.this, tvSubject, adapter, 7, handler);
					}
					
					if(isShowing){
						pwSubject.dismiss();
						return;
					} else {
						isShowing = true;
						pwSubject.showAsDropDown(tvSubject, 0, 0);
					}
				}
				break;
			case R.id.voice_keybord:// 切换语音/文字
				// Switching to voice hides the text field and shows the record button. The player
				// appears only if a clip was recorded in this session.
				if(!isAudio){
					inputType.setImageResource(R.drawable.icon_user_keybord);
					isAudio = true;
					etSign.setVisibility(View.GONE);
					record.setVisibility(View.VISIBLE);
					if(!CheckUtil.isNull(voiceSecond)){
						tvVoice.setVisibility(View.VISIBLE);
					}
				} else {
					inputType.setImageResource(R.drawable.icon_user_record);
					etSign.setVisibility(View.VISIBLE);
					record.setVisibility(View.GONE);
					tvVoice.setVisibility(View.GONE);
					isAudio = false;
				}
				break;
			case R.id.mine_tv_home:// 上门服务
				// The section's selected state is what the save step reads to set ishome_tc.
				if(tvHome.isSelected()){
					llHome.setVisibility(View.GONE);
					tvHome.setSelected(false);
					tvHome.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_select, 0);
				} else {
					llHome.setVisibility(View.VISIBLE);
					tvHome.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_select_p, 0);
					tvHome.setSelected(true);
				}
				break;
			case R.id.mine_tv_tprovince:
				if(pwTProvince == null){
					PopuAreaAdapter adapter = new PopuAreaAdapter(this, listTProvince);
					pwTProvince = PopuWinUtil.listPopuWindow(UpdateActivity.this, tvTProvince, adapter, 4, handler);
				}
				if(isShowing){
					pwTProvince.dismiss();
					return;
				} else {
					isShowing = true;
					// Address popups are shifted left by popupOffset; age and subject popups are
					// not.
					pwTProvince.showAsDropDown(tvTProvince, -popupOffset, 0);
				}
				break;
			case R.id.mine_tv_tcity:
				// A city list needs a chosen province. After showDataToView, listTCity is set but
				// strTProvince is still null, so the first tap still builds the popup.
				if(tprovince != -1){
					String strTP = tvTProvince.getText().toString();
					if(listTCity == null || !strTP.equals(strTProvince)){
						listTCity = DBUtil.queryCity(sdb, listTProvince.get(tprovince)[1]);
						PopuAreaAdapter adapter = new PopuAreaAdapter(this, listTCity);
						pwTCity = PopuWinUtil.listPopuWindow(UpdateActivity.this, tvTCity, adapter, 5, handler);
						strTProvince = strTP;
					}
					if(isShowing){
						pwTCity.dismiss();
						return;
					} else {
						isShowing = true;
						pwTCity.showAsDropDown(tvTCity, -popupOffset, 0);
					}
				} else {
					return;
				}
				break;
			case R.id.mine_tv_tzone:
				// Zone picker works the same way one level down, keyed on the city label and the
				// tcity index.
				if(tcity != -1){
					String strTC = tvTCity.getText().toString();
					if(listTArea == null || !strTC.equals(strTCity)){
						listTArea = DBUtil.queryArea(sdb, listTCity.get(tcity)[1]);
						PopuAreaAdapter adapter = new PopuAreaAdapter(this, listTArea);
						pwTArea = PopuWinUtil.listPopuWindow(UpdateActivity.this, tvTZone, adapter, 6, handler);
						strTCity = strTC;
					}
					if(isShowing){
						pwTArea.dismiss();
						return;
					} else {
						isShowing = true;
						pwTArea.showAsDropDown(tvTZone, -popupOffset, 0);
					}
				} else {
					return;
				}
				break;
			case R.id.mine_tv_fex:// 定点服务
				if(tvFixed.isSelected()){
					llFixed.setVisibility(View.GONE);
					tvFixed.setSelected(false);
					tvFixed.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_select, 0);
				} else {
					llFixed.setVisibility(View.VISIBLE);
					tvFixed.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_select_p, 0);
					tvFixed.setSelected(true);
				}
				break;
			case R.id.mine_tv_province:
				if(pwProvince == null){
					PopuAreaAdapter adapter = new PopuAreaAdapter(this, listProvince);
					pwProvince = PopuWinUtil.listPopuWindow(UpdateActivity.this, tvProvince, adapter, 1, handler);
				}
				if(isShowing){
					pwProvince.dismiss();
					return;
				} else {
					isShowing = true;
					pwProvince.showAsDropDown(tvProvince, -popupOffset, 0);
				}
				break;
			case R.id.mine_tv_city:
				// The same scheme as the home-visit city picker, using the fixed-address fields
				// and message code 2.
				if(province != -1){
					String strP = tvProvince.getText().toString();
					if(listCity == null || !strP.equals(strProvince)){
						listCity = DBUtil.queryCity(sdb, listProvince.get(province)[1]);
						PopuAreaAdapter adapter = new PopuAreaAdapter(this, listCity);
						pwCity = PopuWinUtil.listPopuWindow(UpdateActivity.this, tvCity, adapter, 2, handler);
						strProvince = strP;
					}
					if(isShowing){
						pwCity.dismiss();
						return;
					} else {
						isShowing = true;
						pwCity.showAsDropDown(tvCity, -popupOffset, 0);
					}
				} else {
					return;
				}
				break;
			case R.id.mine_tv_zone:
				if(city != -1){
					String strC = tvCity.getText().toString();
					if(listArea == null || !strC.equals(strCity)){
						listArea = DBUtil.queryArea(sdb, listCity.get(city)[1]);
						PopuAreaAdapter adapter = new PopuAreaAdapter(this, listArea);
						pwArea = PopuWinUtil.listPopuWindow(UpdateActivity.this, tvZone, adapter, 3, handler);
						strCity = strC;
					}
					if(isShowing){
						pwArea.dismiss();
						return;
					} else {
						isShowing = true;
						pwArea.showAsDropDown(tvZone, -popupOffset, 0);
					}
				} else {
					return;
				}
				break;
			case R.id.title_view_tv_right:// 确定
				// Ignored while a request is running, so an upload or a previous save cannot
				// overlap the update.
				if(!isRequest){
					if(model == null){
						model = new TeacherModel();
					}
					// An avatar is required; it comes from the loaded profile or from a successful
					// upload.
					if(model.headpic == null || "".equals(model.headpic)){
						Toast.makeText(this, "头像不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
					
					String namestr = etName.getText().toString().trim();
					if("".equals(namestr)){
						Toast.makeText(UpdateActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
					String schoolstr = etSchool.getText().toString().trim();
					if("".equals(schoolstr)){
						Toast.makeText(UpdateActivity.this, "学校不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
					model.username = namestr;
					model.school = schoolstr;
					
					model.sex = sex;
					// Age is parsed from the label, which holds the loaded age or a pick from
					// listAge.
					model.age = StringUtil.toInt(tvAge.getText().toString());
					String subjectLabel = tvSubject.getText().toString().trim();
					// Only labels found in subject_str change model.subject. Example: "音乐" gives
					// 2, and a label from the hobby list that is not in that array leaves the old
					// value.
					for(int  i = 0; i < subject_str.length; i++){
						if(subjectLabel.equals(subject_str[i])){
							model.subject = i + 1;
							break;
						}
					}
					model.tc_content = etContent.getText().toString().trim();
					model.signature = etSign.getText().toString().trim();
					
					// A chosen index overwrites the stored code, and a -1 index keeps the code
					// already in the model. When the section is off, only the flag becomes 0 and
					// the old codes are still sent.
					if(tvFixed.isSelected()){
						model.isfixed_addr = 1;
						if(province != -1){
							model.province = listProvince.get(province)[1];
						}
						if(city != -1){
							model.city = listCity.get(city)[1];
						}
						if(area != -1){
							model.zone = listArea.get(area)[1];
							System.out.println(model.zone + "- send city->" + listArea.get(area)[1]);
						}
						model.address = etAddr.getText().toString().trim();
					} else {
						model.isfixed_addr = 0;
					}
					
					if(tvHome.isSelected()){
						model.ishome_tc = 1;
						if(tprovince != -1){
							model.tc_province = listTProvince.get(tprovince)[1];
						}
						if(tcity != -1){
							model.tc_city = listTCity.get(tcity)[1];
						}
						if(tarea != -1){
							model.tc_zone = listTArea.get(tarea)[1];
						}
						model.tc_address = etTaddr.getText().toString().trim();
					} else {
						model.ishome_tc = 0;
					}
					// Every check passed and the model holds the form values, so the update can be
					// sent.
					sendRequest(2, null);
				} else {
					return;
				}
				break;
		}
		super.onClick(v);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// TakePictureUtil: 1 camera, 2 album; big picks the crop size.
		if((requestCode == 1 && resultCode == RESULT_OK) || (requestCode == 2 && data != null)){// 相机、相册-截取图片
			// Both sources go to the crop: the camera file from startCamera, or the URI the album
			// returned.
			Uri uri = requestCode == 1 ? Uri.fromFile(file) : data.getData();
			if(big == 0)
				cropPic(uri);
			else
				cropPicBig(uri);
		} else if (requestCode == 3 && resultCode == RESULT_OK){// 截取之后上传图片
			// Request 3 is the finished crop; the file at SdCardUtil.SdTEMP is uploaded as the
			// avatar (1) or the cover (4).
			if(big == 0){
				sendRequest(1, SdCardUtil.SdTEMP);
			} else {
				sendRequest(4, SdCardUtil.SdTEMP);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Queues the file for background upload, using the current time in milliseconds as its key.
	 */
	private void uploadFileQiniu(String filePath) {
		SycnFileUtil.getInstance().addUpload(System.currentTimeMillis() + "", filePath);
	}

	/**
	 * Receives picks from every popup. Codes 0 to 7 match the numbers the popups were built with
	 * in onClick, arg1 is the chosen row and arg2 of 1 means a pick; any other arg2 clears
	 * isShowing.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// A pick may come before the profile has loaded; a blank model takes it, as with the avatar.
		if(model == null){
			model = new TeacherModel();
		}
		switch (msg.what) {
			case 0:// 年龄
				if(msg.arg2 == 1){
					tvAge.setText(listAge.get(msg.arg1)[0]);
				} else {
					isShowing = false;
				}
				break;
			case 1:// 省
				// A new province makes the old city and zone invalid, so their indices, labels and
				// model codes are cleared; otherwise a save could send a city from another
				// province.
				if(msg.arg2 == 1){
					tvProvince.setText(listProvince.get(msg.arg1)[0]);
					province = msg.arg1;
					city = -1;
					area = -1;
					
					tvCity.setText("市");
					tvZone.setText("区");
					
					model.city = "";
					model.zone = "";
				} else {
					isShowing = false;
				}
				break;
			case 2:// 市
				// A new city clears only the zone.
				if(msg.arg2 == 1){
					tvCity.setText(listCity.get(msg.arg1)[0]);
					city = msg.arg1;
					area = -1;
					
					tvZone.setText("区");
					
					model.zone = "";
				} else {
					isShowing = false;
				}
				break;
			case 3:// 区
				if(msg.arg2 == 1){
					tvZone.setText(listArea.get(msg.arg1)[0]);
					area = msg.arg1;
				} else {
					isShowing = false;
				}
				break;
			case 4:// 省
				if(msg.arg2 == 1){
					tvTProvince.setText(listTProvince.get(msg.arg1)[0]);
					tprovince = msg.arg1;
					tcity = -1;
					tarea = -1;
					
					tvTCity.setText("市");
					tvTZone.setText("区");
					
					model.tc_city = "";
					model.tc_zone = "";
				} else {
					isShowing = false;
				}
				break;
			case 5:// 市
				if(msg.arg2 == 1){
					tvTCity.setText(listTCity.get(msg.arg1)[0]);
					tcity = msg.arg1;
					tarea = -1;
					
					tvTZone.setText("区");
					
					model.tc_zone = "";
				} else {
					isShowing = false;
				}
				break;
			case 6:// 区
				if(msg.arg2 == 1){
					tvTZone.setText(listTArea.get(msg.arg1)[0]);
					tarea = msg.arg1;
				} else {
					isShowing = false;
				}
				break;
			case 7:// 科目
				// The hobby key goes to preferences as "hobbyid"; the update itself sends
				// model.subject.
				if(msg.arg2 == 1){
					tvSubject.setText(listSubject.get(msg.arg1)[0]);
					sp.setStringData("hobbyid", listSubject.get(msg.arg1)[1]);
				} else {
					isShowing = false;
				}
				break;
		}
		return false;
	}
	
	/**
	 * When opened with extra "reg" set to 1, leaving needs an avatar and a name and then goes to
	 * MainActivity. Otherwise the base class finishes as usual. A failed check shows a prompt and
	 * keeps the page open.
	 */
	protected void doFinish() {
		if(getIntent().getIntExtra("reg", 0) == 1){
			if(model == null){
				model = new TeacherModel();
			} 
			if(model.headpic == null || "".equals(model.headpic)){
				Toast.makeText(this, "先补充下头像吧", Toast.LENGTH_SHORT).show();
				return;
			}
			if(model.username == null || "".equals(model.username)){
				Toast.makeText(this, "先补充下姓名吧", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent in = new Intent(this, MainActivity.class);
			startActivity(in);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			super.doFinish();
		}
	}
	
	/**
	 * Crops the avatar to a square 280 by 280. The result is written to SdCardUtil.TEMP, not
	 * returned as data, and comes back as request 3.
	 */
	protected void cropPic(Uri uri) {// 截取图片
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 25);
		intent.putExtra("aspectY", 25);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 280);
		intent.putExtra("outputY", 280);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(SdCardUtil.TEMP));
		startActivityForResult(intent, 3);
	}
	
	/**
	 * Same crop for the cover, with 650 by 650 output.
	 */
	protected void cropPicBig(Uri uri) {// 截取图片
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 25);
		intent.putExtra("aspectY", 25);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 650);
		intent.putExtra("outputY", 650);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(SdCardUtil.TEMP));
		startActivityForResult(intent, 3);
	}
}
