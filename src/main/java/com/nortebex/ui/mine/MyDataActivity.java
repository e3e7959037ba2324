/*
 * Shows and edits a user's profile in one activity whose mode comes from the "from" extra: 0 views
 * read-only and 1 edits. The profile comes from a serialized TeacherModel extra or, when absent,
 * from sendRequest(0), and showDataToView copies it into the views. In edit mode, picked pictures
 * go through onClick, onActivityResult and the crop intents to upload requests, and recordings
 * upload through sendRequest(5). List popups report picks through handleMessage, which keeps the
 * province, city and area indexes. The right title button checks the fields, copies them into
 * model and posts them with sendRequest(2), so model, isShowing and isRequest are shared by all
 * these paths.
 */
package com.nortebex.ui.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.nortebex.view.CircleBitmapDisplayer;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so the list popups built by PopuWinUtil with this activity's handler
 * deliver their picks and closes to handleMessage.
 */
public class MyDataActivity extends BaseActivity implements Handler.Callback{
	
	/**
	 * Endpoints under Config.newsPace: sendRequest uses detail for case 0, upload for cases 1, 4
	 * and 5, update for case 2 and hobby for case 3.
	 */
	private String myUrl = Config.newsPace+"/api/user/detail";
	private String imgUrl = Config.newsPace+"/api/file/upload";
	private String updateUrl = Config.newsPace+"/api/profile/update";
	private String hobbyUrl = Config.newsPace+"/api/user/hobby";
	private ImageView ivFace,ivAvatar;
	private TextView tvImg,tvAvatar,hobbyId;
	private EditText etName,etSchool,etSign;
	private TextView tvHobby,tvMan,tvFemale,tvAge,tvProvince,tvCity,tvZone;
	private TextView tName,tSex,tAge;
	
	/**
	 * Positions of the current picks in listProvince, listCity and listArea, with -1 meaning
	 * nothing picked; a city or area index is only meaningful for the list loaded for the level
	 * above it.
	 */
	private int province = -1,city = -1,area = -1;
	/**
	 * sex starts as "男" and is copied into model.sex on save; strProvince and strCity hold the
	 * province and city text the current city and area popups were built for.
	 */
	private String strProvince,strCity,hid,sex = "男";
	String hobbyid = null;
	/**
	 * Each row is {shown text, code}: index 0 is displayed and index 1 is the code saved in model
	 * or used to query the next area level.
	 */
	private List<String[]> listHobby,listAge,listProvince,listCity,listArea;
	
	/**
	 * big selects the crop size and upload case (0 for the head picture, 1 for the big avatar);
	 * from is the mode.
	 */
	private int density,popupOffset,big,from;
	
	private PopupWindow pwProvince,pwCity,pwArea,pwHobby,pwAge;
	private SQLiteDatabase sdb;
	private SPHelper sp;
	private TakePictureUtil tpu;
	private File file;
	private Dialog dialog,delDialog;
	private Activity activity;
	private TeacherModel model;
	/**
	 * isRequest stops a second save while a request is in flight; recording stops a second press
	 * from restarting the recorder.
	 */
	private boolean isAudio,isRequest,recording;
	private ImageView inputType,record;
	private AudioPlayWidget tvVoice;
	
	private Handler handler;
	/**
	 * Avatar as it was when the activity opened; the update request sends avatar only if
	 * model.avatar differs from it.
	 */
	private String incomingAvatar;
	
	private int img_size;
	private DisplayImageOptions options;
	//图片异步加载类
	private ImageLoader imageLoader;
	private RecordWidget recordWidget;
	private String voiceFile,voiceSecond;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.mydata_activity);
		activity = this;
		sp = SPHelper.make(getApplicationContext());
		tpu = new TakePictureUtil();
		// The density is truncated to an int, so on a 1.5 screen it becomes 1, giving img_size 55
		// and popupOffset 8.
		density = (int)getResources().getDisplayMetrics().density;
		img_size = 55*density;
		
		//配置图片异步加载
		initOption();
		
		// A missing extra gives 0, the read-only mode.
		from = getIntent().getIntExtra("from", 0);
		hid = sp.getStringData("hid", "");
		recordWidget = (RecordWidget) findViewById(R.id.mine_iv_widget);
		ivFace = (ImageView)findViewById(R.id.mine_iv_img);
		ivAvatar = (ImageView)findViewById(R.id.mine_iv_big);
		tvImg = (TextView)findViewById(R.id.mine_tv_img);
		tvAvatar = (TextView)findViewById(R.id.mine_tv_big);
		hobbyId = (TextView)findViewById(R.id.mine_tv_hobby_id);
		etName = (EditText)findViewById(R.id.mine_et_name);
		etSchool = (EditText)findViewById(R.id.mine_et_school);
		etSign = (EditText)findViewById(R.id.mine_et_sign);
		tvVoice = (AudioPlayWidget) findViewById(R.id.mine_ll_voice);
		tvHobby = (TextView)findViewById(R.id.mine_tv_hobby);
		tvMan = (TextView)findViewById(R.id.mine_tv_man);
		tvFemale = (TextView)findViewById(R.id.mine_tv_female);
		tvAge = (TextView)findViewById(R.id.mine_tv_age);
		tvProvince = (TextView)findViewById(R.id.mine_tv_province);
		tvCity = (TextView)findViewById(R.id.mine_tv_city);
		tvZone = (TextView)findViewById(R.id.mine_tv_zone);
		tName = (TextView)findViewById(R.id.mine_name);
		tSex = (TextView)findViewById(R.id.mine_sex);
		tAge = (TextView)findViewById(R.id.mine_age);
		inputType = (ImageView) findViewById(R.id.voice_keybord);
		record = (ImageView) findViewById(R.id.record_btn);
		
		TextView tvRight = (TextView)findViewById(R.id.title_view_tv_right);
		tvRight.setTextColor(getResources().getColor(R.color.color_666666));
		tvRight.setOnClickListener(this);
		
		// Edit mode wires the pickers, recorder and database; the else branch strips the edit
		// icons and hides the recorder and sign row.
		if(from == 1){//编辑个人资料
			tvTitle.setText("编辑个人资料");
			tvRight.setText("确定");
			tName.setText("学生姓名");
			tSex.setText("学生性别");
			tAge.setText("学生年龄");
			
			ivFace.setOnClickListener(this);
			tvImg.setOnClickListener(this);
			ivAvatar.setOnClickListener(this);
			tvAvatar.setOnClickListener(this);
			tvMan.setOnClickListener(this);
			tvFemale.setOnClickListener(this);
			tvAge.setOnClickListener(this);
			tvProvince.setOnClickListener(this);
			tvCity.setOnClickListener(this);
			tvZone.setOnClickListener(this);
			tvHobby.setOnClickListener(this);
			inputType.setOnClickListener(this);
			// Press-and-hold recording: down starts, up stops and uploads, and any other action,
			// such as ACTION_CANCEL, discards the recording and returns false.
			record.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: 
						if (!recording) {
							recording = true;
							recordWidget.startRecord(MyDataActivity.this, hid);
							// 按下时显示按钮的按下状态
							v.setPressed(true);
						}
						return true;
					case MotionEvent.ACTION_MOVE: 
						// 手指移动时不做处理
						return true;
					case MotionEvent.ACTION_UP: // 手指松开的时候
						v.setPressed(false);
						recording = false;
						// Only a recording that stopRecord accepts is uploaded; voiceFile and
						// voiceSecond must be set first because case 5 reads voiceFile and the
						// success branch shows voiceSecond.
						if (recordWidget.stopRecord(MyDataActivity.this, hid)) {
							voiceFile = recordWidget.getVoicePath();
							voiceSecond = recordWidget.getSeconds();
							sendRequest(5, null);
						} 
						return true;
					default:
						if (recordWidget != null) 
							recordWidget.discardRecord();
						break;
					}
					return false;
				}
			});
			// The handler, database and lists exist only in edit mode, which is the only mode that
			// opens popups.
			handler = new Handler(this);
			popupOffset = density*8;
			sdb = DBUtil.openDatabase(this);
			listProvince = DBUtil.queryProvince(sdb);
			listAge = new ArrayList<String[]>();
			// Ages 3 to 15 inclusive, 13 rows; handleMessage maps a picked row index back to its
			// text.
			for(int i = 3;i<=15;i++){
				String[] s = new String[]{i+"",i+""};
				listAge.add(s);
			}
			// Must run before any province index is stored, since the indexes refer to positions
			// in the reordered list.
			setOnTop();
		}else{//查看个人资料
			tvRight.setText("修改");
			tvImg.setText("");
			tvAvatar.setText("");
			tvImg.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			
			tvTitle.setText("个人资料");
			etName.setFocusable(false);
			etName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			etSchool.setFocusable(false);
			
			findViewById(R.id.record_btn).setVisibility(View.GONE);
			tvVoice.setVisibility(View.GONE);
			findViewById(R.id.mine_rl_sign).setVisibility(View.GONE);
			tvHobby.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			tvMan.setVisibility(View.INVISIBLE);
			tvFemale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mine_female, 0, 0, 0);
			tvAge.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			tvProvince.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			tvCity.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			tvZone.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			// Confirming the delete clears the voice only in model and the views; no request is
			// sent here.
			tvVoice.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// The delete dialog is built on the first long press and reused after that.
					if(delDialog==null){
						DialogUtil du = new DialogUtil();
						delDialog = du.deleteDialog(activity, "确定删除吗？", new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.dialog_del_tv_sure:
									tvVoice.setVisibility(View.GONE);
									model.voiceSignature = null;
									recordWidget.setVisibility(View.VISIBLE);
									tvVoice.setUrl("");
									break;
								}
							}
							
						});
					}
					delDialog.show();
					return false;
				}
			});
		}
		
		// Read after the mode setup because showDataToView depends on from and, in edit mode, on
		// listProvince and sdb.
		model = (TeacherModel) getIntent().getSerializableExtra("model");
		
		if(model==null){
			sendRequest(0,null);
		}else{
			// incomingAvatar is set only on this path, so after a fetch through case 0 it stays
			// null.
			incomingAvatar = model.avatar;
			showDataToView();
		}
	}
	
	/**
	 * 图片异步配置
	 */
	private void initOption() {
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new CircleBitmapDisplayer()).build();
		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * Moves the first row named "广东省" to index 0 and shifts the rows before it down one; breaking
	 * right after the move keeps the loop off the changed list.
	 */
	private void setOnTop(){
		if(listProvince!=null){
			int size = listProvince.size();
			for(int i = 0;i<size;i++){
				String[] arr = listProvince.get(i);
				if("广东省".equals(arr[0])){
					listProvince.remove(i);
					listProvince.add(0, arr);
					break;
				}
			}
		}
	}

	/**
	 * model.hobby is a 1-based index into these labels, so hobby 2 shows the second label and 0
	 * shows nothing; handleMessage writes arg1+1 to match.
	 */
	private void showDataToView(){
		String[] subject_str = { "美术", "音乐", "其他"};
		if(model.hobby != 0){
			tvHobby.setText(subject_str[model.hobby - 1]);
		} else {
			tvHobby.setText("");
		}
		// The hobby number is kept in hobbyId's text, which the save reads back with
		// StringUtil.toInt.
		hobbyId.setText(""+model.hobby);
		// These URLs are used as the model holds them, while upload results are shown with
		// Config.newsRes prefixed.
		imageLoader.displayImage(model.headpic, ivFace, options);
		imageLoader.displayImage(model.avatar, ivAvatar, options);
		etName.setText(model.username);
		etSchool.setText(model.school);
		if(model.signature != null && !"".equals(model.signature)){
			etSign.setText(model.signature);
		}
		hobbyid = model.hobbyid;
		// Edit mode marks the chosen sex and syncs the sex field; view mode shows only tvFemale
		// and swaps its icon to the male one for "男".
		if(from == 1){
			if("男".equals(model.sex)){
				sex = "男";
				tvMan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mine_man, 0, R.drawable.ic_select_p, 0);
			}else{
				sex = "女";
				tvFemale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mine_female, 0, R.drawable.ic_select_p, 0);
			}
		}else{
			if("男".equals(model.sex)){
				tvFemale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mine_man, 0, 0, 0);
			}
		}
		tvAge.setText(model.age+"");
		tvProvince.setText(model.provincename);
		tvCity.setText(model.cityname);
		tvZone.setText(model.zonename);
		// Finds the saved codes level by level; each level is searched only if the level above
		// matched, so an unknown code leaves that index and those below it at -1. For example, a
		// province code found at row 4 sets province to 4 and loads listCity for that row's code.
		if(from!=0){
			int len = listProvince.size();
			for(int i = 0;i<len;i++){
				if(model.province.equals(listProvince.get(i)[1])){
					province = i;
					break;
				}
			}
			if(province != -1){
				listCity = DBUtil.queryCity(sdb,listProvince.get(province)[1]);
				len = listCity.size();
				for(int i = 0;i<len;i++){
					if(model.city.equals(listCity.get(i)[1])){
						city = i;
						System.out.println("city--->"+i);
						break;
					}
				}
			}
			
			if(city != -1){
				listArea = DBUtil.queryArea(sdb,listCity.get(city)[1]);
				len = listArea.size();
				for(int i = 0;i<len;i++){
					if(model.zone.equals(listArea.get(i)[1])){
						area = i;
						System.out.println("zone--->"+i);
						break;
					}
				}
			}
		}else{
			// In view mode the voice player is shown only when a voice signature exists.
			if(model.voiceSignature != null){
				tvVoice.setUrl(model.voiceSignature);
				tvVoice.setLength(model.voiceLength);
				tvVoice.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	//0 个人信息  1更改头像  2更改资料 3获取爱好列表  
	//4 修改大头像 5上传语音
	private void sendRequest(final int which,String path){
		File file;
		InputStream is;
		AjaxParams params = new AjaxParams();
		String url="";
		this.isRequest = true;
		showLoading();
		switch(which){
		case 0:
			params.put("userno", sp.getStringData("userno", ""));
			url = myUrl;
			break;
		case 1:
			try {
				file = new File(path);
				is = ImageUtil.Bitmap2InputStream(ImageUtil.loadBitmap(350, 350, file.getPath(), false));
				params.put("file1",is, file.getName());
				params.put("type","1");
			} catch (Exception e) {
				Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
				this.dismissLoading();
				this.isRequest = false;
				return;
			}
			url = imgUrl;
			break;
		case 2:
			url = updateUrl;
			params.put("userno", sp.getStringData("userno", ""));
			
			// Case 2 sends the fields the save click copied into model just before this call.
			params.put("headpic", model.headpic);
			
			params.put("username", model.username);
			
			params.put("school", model.school);
			
			params.put("sex", model.sex);
			params.put("age", model.age+"");
			params.put("province", model.province);
			params.put("city", model.city);
			params.put("zone", model.zone);
			params.put("hobby", model.hobby+"");
			// Voice mode sends the uploaded voice URL and this session's recording length, or the
			// model's length when nothing was recorded; text mode sends only the signature text.
			if(isAudio){
				params.put("signature_url", model.voiceSignature);
				if(CheckUtil.isNull(voiceSecond)){
					params.put("voiceLength", model.voiceLength);
				}else{
					params.put("voiceLength", voiceSecond);
				}
			}else{
				params.put("signature", model.signature);
			}
			if(!CheckUtil.checkEquels(incomingAvatar, model.avatar)){
				params.put("avatar", model.avatar);
			}
			break;
		case 3:
			url = hobbyUrl;
			break;
		case 4:
			try {
				file = new File(path);
				is = ImageUtil.Bitmap2InputStream(ImageUtil.loadBitmap(800, 800, file.getPath(), false));
				params.put("file1",is, file.getName());
				params.put("type","1");
			} catch (Exception e) {
				Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
				this.dismissLoading();
				this.isRequest = false;
				return;
			}
			url = imgUrl;
			break;
		case 5:
			try {
				file = new File(voiceFile);
				params.put("file1", file);
				params.put("type","2");
			} catch (Exception e) {
				Toast.makeText(this, "语音读取失败", Toast.LENGTH_SHORT).show();
				this.dismissLoading();
				this.isRequest = false;
				return;
			}
			url = imgUrl;
			break;
		}
		
		// Both callbacks clear isRequest and dismiss loading; an unparsable body returns silently.
		FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>(){

			@Override
			public void onSuccess(HttpResult t) {
				System.out.println("result->"+t.baseJson);
				isRequest = false;
				dismissLoading();
				JSONObject obj;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// Counts as success when either status equals CheckUtil.STATUS_OK or resultcode is
				// 9.
				if((obj.optInt("status") == CheckUtil.STATUS_OK)||obj.optInt("resultcode")==9){
					// Case 0 replaces the whole model with the server's data before filling the
					// views.
					if(t.which==0){
						Gson gson = new Gson();
						model = gson.fromJson(obj.optString("data"), TeacherModel.class);
						if(model != null){
							showDataToView();
						}
					}else if(t.which==1){
						// Uploads can finish before any profile has loaded, so a blank model takes
						// the returned path.
						if(model == null){
							model = new TeacherModel();
						}
						// The returned data string is saved as-is to prefs and model, and shown
						// with Config.newsRes prefixed.
						sp.setStringData("headpic", obj.optString("data"));
						model.headpic = obj.optString("data");
						imageLoader.displayImage(Config.newsRes+obj.optString("data"), ivFace, options);
					}else if(t.which==2){
						// Saving sets Config.myDataRefresh, caches name, head picture and school,
						// returns RESULT_OK and leaves through doFinish.
						Config.myDataRefresh = true;
						sp.setStringData("username", model.username);
						sp.setStringData("headpic", model.headpic);
						sp.setStringData("school", model.school);
						setResult(RESULT_OK);
						Toast.makeText(MyDataActivity.this, "更新个人资料成功",Toast.LENGTH_SHORT).show();
						doFinish();
					}else if(t.which==3){
						sp.setStringData("hobby", obj.optString("data"));
					}else if(t.which==4){
						if(model == null){
							model = new TeacherModel();
						}
						sp.setStringData("avatar", obj.optString("data"));
						model.avatar = obj.optString("data");
						imageLoader.displayImage(Config.newsRes+obj.optString("data"), ivAvatar, options);
					}else{
						if(model == null){
							model = new TeacherModel();
						}
						model.voiceSignature = obj.optString("data");
						tvVoice.setVisibility(View.VISIBLE);
						tvVoice.setUrl(Config.newsRes+model.voiceSignature);
						tvVoice.setLength(voiceSecond);
						recordWidget.setVisibility(View.GONE);
						etSign.setVisibility(View.GONE);
					}
				}else{
					Toast.makeText(MyDataActivity.this, "返回状态出错", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				isRequest = false;
				dismissLoading();
				Toast.makeText(MyDataActivity.this, "网络有误", Toast.LENGTH_SHORT).show();
			}
			
		}, which);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// One picture dialog serves both pictures; big, set when it opens, tells onActivityResult
		// which crop to use.
		case R.id.dialog_public_tv_camera:
			dialog.dismiss();
			// The camera's target file is kept so onActivityResult can build its URI.
			file = tpu.startCamera(this);
			break;
		case R.id.dialog_public_tv_album:
			dialog.dismiss();
			tpu.selectPictrue(this);
			break;
		case R.id.dialog_public_tv_cancel:
			dialog.dismiss();
			break;
		case R.id.mine_iv_img://头像更改
		case R.id.mine_tv_img://头像更改
			big = 0;
			if(dialog==null){
				DialogUtil du = new DialogUtil();
				dialog = du.picDialog(this, this);
			}
			dialog.show();
			break;
		case R.id.mine_iv_big://大头像更改
		case R.id.mine_tv_big:
			big = 1;
			if(dialog==null){
				DialogUtil du = new DialogUtil();
				dialog = du.picDialog(this, this);
			}
			dialog.show();
			break;
		case R.id.mine_tv_man://男
			sex = "男";
			tvMan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mine_man, 0, R.drawable.ic_select_p, 0);
			tvFemale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mine_female, 0, R.drawable.ic_select, 0);
			break;
		case R.id.mine_tv_female://女
			sex = "女";
			tvMan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mine_man, 0, R.drawable.ic_select, 0);
			tvFemale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mine_female, 0, R.drawable.ic_select_p, 0);
			break;
		case R.id.mine_tv_age://年龄
			if(pwAge==null){
				PopuAreaAdapter adapter = new PopuAreaAdapter(this, listAge);
				pwAge = PopuWinUtil.listPopuWindow(this, tvAge, adapter, 0, handler);
			}
			// isShowing is shared by every popup and is cleared only in handleMessage when arg2 is
			// not 1; the return skips super.onClick.
			if(isShowing){
				pwAge.dismiss();
				return;
			}else{
				isShowing = true;
				pwAge.showAsDropDown(tvAge,0,0);
			}
			break;
		// Switches the signature between text and voice; isAudio then decides which fields case 2
		// sends.
		case R.id.voice_keybord://键盘、录音切换
			if(isAudio){
				inputType.setImageResource(R.drawable.icon_user_record);
				etSign.setVisibility(View.VISIBLE);
				record.setVisibility(View.GONE);
				tvVoice.setVisibility(View.GONE);
				isAudio = false;
			}else{
				inputType.setImageResource(R.drawable.icon_user_keybord);
				isAudio = true;
				etSign.setVisibility(View.GONE);
				record.setVisibility(View.VISIBLE);
				// The voice player comes back only if a recording was made in this session.
				if(!CheckUtil.isNull(voiceSecond)){
					tvVoice.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.mine_tv_province://省份
			if(pwProvince==null){
				PopuAreaAdapter adapter = new PopuAreaAdapter(this, listProvince);
				pwProvince = PopuWinUtil.listPopuWindow(this, tvProvince, adapter, 1, handler);
			}
			if(isShowing){
				pwProvince.dismiss();
				return;
			}else{
				isShowing = true;
				pwProvince.showAsDropDown(tvProvince, -popupOffset, 0);
			}
			break;
		case R.id.mine_tv_city://城市
			// The city popup needs a province and is rebuilt when the province text differs from
			// the one it was built for. For example, picking another province changes tvProvince
			// and strProvince no longer matches.
			if(province!=-1){
				String strP = tvProvince.getText().toString();
				if(listCity==null||!strP.equals(strProvince)){
					listCity = DBUtil.queryCity(sdb,listProvince.get(province)[1]);
					PopuAreaAdapter adapter = new PopuAreaAdapter(this, listCity);
					pwCity = PopuWinUtil.listPopuWindow(this, tvCity, adapter, 2, handler);
					strProvince = strP;
				}
				if(isShowing){
					pwCity.dismiss();
					return;
				}else{
					isShowing = true;
					// A popup shorter than 200 density units is shifted up by 12*popupOffset. For
					// example, at density 2 the threshold is 400 px and the shift is -192 px.
					if(pwCity.getHeight()<density*200){
						pwCity.showAsDropDown(tvCity, 0, -12*popupOffset);
					}else{
						pwCity.showAsDropDown(tvCity,0,0);
					}
				}
			}else{
				return;
			}
			break;
		case R.id.mine_tv_zone:
			// Same pattern one level down: needs a city and rebuilds when the city text changes.
			if(city!=-1){
				String strC = tvCity.getText().toString();
				if(listArea==null||!strC.equals(strCity)){
					listArea = DBUtil.queryArea(sdb,listCity.get(city)[1]);
					PopuAreaAdapter adapter = new PopuAreaAdapter(this, listArea);
					pwArea = PopuWinUtil.listPopuWindow(this, tvZone, adapter, 3, handler);
					strCity = strC;
				}
				if(isShowing){
					pwArea.dismiss();
					return;
				}else{
					isShowing = true;
					pwArea.showAsDropDown(tvZone, -popupOffset, 0);
				}
			}else{
				return;
			}
			break;
		case R.id.mine_tv_hobby:
			// On the first tap with no cached list, this only fetches it (case 3) and shows
			// nothing; a later tap builds the popup from prefs.
			if(sp.getStringData("hobby", null) == null){
				sendRequest(3,null);
				return;
			}else{
				Gson gson = new Gson();
				List<HobbyModel> lst = gson.fromJson(sp.getStringData("hobby", null),
						new TypeToken<List<HobbyModel>>() {}.getType());
				int size = lst.size();
				// listHobby is built once; an empty cached list leaves it null.
				if(size != 0&&listHobby==null){
					listHobby = new ArrayList<String[]>();
					for (HobbyModel m : lst){
						String[] str = {m.classname, m.ID};
						listHobby.add(str);
					}
				}
				if(pwHobby==null){
					PopuAreaAdapter adapter = new PopuAreaAdapter(this, listHobby);
					pwHobby = PopuWinUtil.listPopuWindow(this, tvHobby, adapter, 4, handler);
				}
				if(isShowing){
					pwHobby.dismiss();
					return;
				}else{
					isShowing = true;
					pwHobby.showAsDropDown(tvHobby, 0, 0);
				}
			}
			break;
		// In view mode this opens the edit mode with the current model and closes this screen.
		case R.id.title_view_tv_right:
			if(from==0){
				Intent myData = new Intent(this,MyDataActivity.class);
				myData.putExtra("model", model);
				myData.putExtra("from", 1);
				startActivity(myData);
				finish();
				return;
			}
			if (isRequest)
				return;
			if(model==null){
				model = new TeacherModel();
			}
			// Checks the head picture, then the name, then the province; city and area are copied
			// only when picked, otherwise model keeps its earlier values, which handleMessage
			// blanks when a higher level changes.
			if(model.headpic==null||"".equals(model.headpic)){
				Toast.makeText(this, "头像不能为空哦", Toast.LENGTH_SHORT).show();
				return;
			}else{
				String namestr = etName.getText().toString().trim();
				if("".equals(namestr)){
					Toast.makeText(this, "姓名不能为空哦", Toast.LENGTH_SHORT).show();
					return;
				}else{
					model.username = namestr;
				}
				model.school = etSchool.getText().toString().trim();
				model.sex = sex;
				model.age = StringUtil.toInt(tvAge.getText().toString());
				if(province==-1){
					Toast.makeText(this, "省份地址信息不能为空哦", Toast.LENGTH_SHORT).show();
					return;
				}else{
					model.province = listProvince.get(province)[1];
				}
				if(city!=-1){
					model.city = listCity.get(city)[1];
				}
				if(area!=-1){
					model.zone = listArea.get(area)[1];
				}
				model.hobby = StringUtil.toInt(hobbyId.getText().toString());
				model.signature = etSign.getText().toString().trim();
				sendRequest(2,null);
			}
			break;
		}
		// Reached by every case that breaks instead of returning.
		super.onClick(v);
	}

	/**
	 * Request codes (TakePictureUtil): 1 is the camera, 2 the album; big picks the crop size. 3 is
	 * the crop result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes (TakePictureUtil): 1 is the camera, 2 the album; big picks the crop size.
		// 3 is the crop result.
		if ((requestCode == 1 && resultCode == RESULT_OK) || (requestCode == 2 && data != null)) {//相机、相册返回的数据
			// The camera result uses the saved file, and the album uses the returned data URI.
			Uri uri = requestCode == 1 ? Uri.fromFile(file) : data.getData();
			if (big == 0)
	            cropPic(uri);
			else
	            cropPicBig(uri);
		}  else if (requestCode == 3 && resultCode == RESULT_OK) {//裁剪完后返回的数据
			// The crop writes to SdCardUtil.TEMP, while the upload reads SdCardUtil.SdTEMP.
			if(big==0)
				sendRequest(1,SdCardUtil.SdTEMP);
			else
				sendRequest(4,SdCardUtil.SdTEMP);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * True while a list popup is open; it blocks reopening and turns the next tap on a field into
	 * a dismiss.
	 */
	private boolean isShowing;
	/**
	 * A pick may come before the profile has loaded; a blank model takes it, as with the avatar.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// A pick may come before the profile has loaded; a blank model takes it, as with the avatar.
		if(model == null){
			model = new TeacherModel();
		}
		// what is the popup kind given to listPopuWindow (0 age, 1 province, 2 city, 3 area, 4
		// hobby); arg2 == 1 means row arg1 was picked, and any other arg2 clears isShowing.
		switch(msg.what){
		case 0:
			if(msg.arg2 == 1){
				tvAge.setText(listAge.get(msg.arg1)[0]);
			}else{
				isShowing = false;
			}
			break;
		case 1:
			// A new province resets city and area to -1, their labels and codes, so stale lower
			// picks are not saved.
			if(msg.arg2 == 1){
				tvProvince.setText(listProvince.get(msg.arg1)[0]);
				province = msg.arg1;
				city = -1;
				area = -1;
				tvCity.setText("市");
				tvZone.setText("区");
				model.city = "";
				model.zone = "";
			}else{
				isShowing = false;
			}
			break;
		case 2:
			if(msg.arg2 == 1){
				tvCity.setText(listCity.get(msg.arg1)[0]);
				city = msg.arg1;
				area = -1;
				tvZone.setText("区");
				model.zone = "";
			}else{
				isShowing = false;
			}
			break;
		case 3:
			if(msg.arg2 == 1){
				tvZone.setText(listArea.get(msg.arg1)[0]);
				area = msg.arg1;
			}else{
				isShowing = false;
			}
			break;
		case 4:
			if(msg.arg2 == 1){
				tvHobby.setText(listHobby.get(msg.arg1)[0]);
				hobbyid = listHobby.get(msg.arg1)[1];
				// Stores the row number plus one: picking row 0 sets 1, matching the 1-based
				// labels in showDataToView.
				hobbyId.setText(msg.arg1+1+"");
				sp.setStringData("hobbyid", hobbyid);
			}else{
				isShowing = false;
			}
			break;
		}
		return false;
	}
	/**
	 * Started with reg=1, the screen goes on to MainActivity instead of the base finish.
	 */
	@Override
	protected void doFinish() {
		if(getIntent().getIntExtra("reg", 0)==1){
			if(model == null){
				model = new TeacherModel();
			}
			Intent in = new Intent(this,MainActivity.class);
			startActivity(in);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else{
			super.doFinish();
		}
	}
	
	/**
	 * Asks the system crop activity for a square 280 by 280 image written to SdCardUtil.TEMP
	 * rather than returned in the intent; the result comes back as request 3.
	 */
	protected void cropPic(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX , aspectY 是宽高的比例
        intent.putExtra("aspectX", 25);
        intent.putExtra("aspectY", 25);
        // outputX , outputY 是裁剪图片宽高
        intent.putExtra("outputX", 280);
        intent.putExtra("outputY", 280);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.parse(SdCardUtil.TEMP));  
        startActivityForResult(intent, 3);
    }
	
	/**
	 * Same crop as cropPic but at 650 by 650, for the big avatar.
	 */
	protected void cropPicBig(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX , aspectY 是宽高的比例
        intent.putExtra("aspectX", 25);
        intent.putExtra("aspectY", 25);
        // outputX , outputY 是裁剪图片宽高
        intent.putExtra("outputX", 650);
        intent.putExtra("outputY", 650);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.parse(SdCardUtil.TEMP));  
        startActivityForResult(intent, 3);
    }
}
