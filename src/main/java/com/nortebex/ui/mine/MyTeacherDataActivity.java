/*
 * Shows a teacher's profile as a read-only screen, with a title-bar action that opens the edit
 * screen. onCreate binds the views first. It then fills them from a TeacherModel passed in the
 * intent under "model". If no model was passed, it posts the stored userno to the user detail
 * endpoint and parses the response's "data" object with Gson. Both paths end in showDataToView,
 * which needs a non-null model and the image options already built. The edit action hands the
 * current model to UpdateActivity and closes this screen.
 */
package com.nortebex.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.widget.audio.AudioPlayWidget;
import com.google.gson.Gson;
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
import com.nortebex.model.TeacherModel;
import com.nortebex.utils.SPHelper;
import com.nortebex.view.CircleBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTeacherDataActivity extends BaseActivity {

	private TextView tvName, tvSchool, tvSex, tvAge, tvSubject, tvContent;
	private TextView tvSign, tvAddr, tvTaddr;
	private ImageView ivFace, ivBigFace;
	private ImageLoader imageLoader;
	private AudioPlayWidget audio;
	/**
	 * Profile being shown. It comes from the intent extra or is replaced by each successful detail
	 * response, and it is passed unchanged to the edit screen.
	 */
	private TeacherModel model;
	private SPHelper sp;
	
	private DisplayImageOptions options;

	/**
	 * Detail endpoint, built from the configured base address; sendRequest(0) posts to it.
	 */
	private String myUrl = Config.newsPace + "/api/user/detail";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.mydata_teacher_activity);
		sp = SPHelper.make(getApplicationContext());
		// Must run before showDataToView can be reached, because that method uses options and
		// imageLoader.
		initOption();
		ivFace = (ImageView) findViewById(R.id.mine_iv_img);
		ivBigFace = (ImageView) findViewById(R.id.mine_iv_big);
		tvName = (TextView) findViewById(R.id.mine_tv_name);
		tvSchool = (TextView) findViewById(R.id.mine_tv_school);
		tvSex = (TextView) findViewById(R.id.mine_tv_female);
		tvAge = (TextView) findViewById(R.id.mine_tv_age);
		tvSubject = (TextView) findViewById(R.id.mine_tv_subject);
		tvContent = (TextView) findViewById(R.id.mine_tv_content);
		tvSign = (TextView) findViewById(R.id.mine_tv_sign);
		tvTaddr = (TextView) findViewById(R.id.mine_tv_t_adrr);
		tvAddr = (TextView) findViewById(R.id.mine_tv_addr);
		audio = (AudioPlayWidget) findViewById(R.id.mine_ll_voice);
		tvTitle.setText("个人资料");
		TextView tvRight = (TextView) findViewById(R.id.title_view_tv_right);
		tvRight.setTextColor(getResources().getColor(R.color.color_666666));
		tvRight.setText("修改");
		tvRight.setOnClickListener(this);
		
		// A caller that already holds the profile skips the network round trip; otherwise the data
		// is shown later from the request callback.
		model = (TeacherModel) getIntent().getSerializableExtra("model");
		if(model == null){
			sendRequest(0);
		}else{
			showDataToView();
		}
	}
	
	/**初始化UIL*/
	private void initOption() {
		// Loading, empty-URI and failed-load cases all show the same default person image. Images
		// are cached in memory and on disk, downsampled by powers of two and drawn through
		// CircleBitmapDisplayer.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.person_default)
				.showImageForEmptyUri(R.drawable.person_default)
				.showImageOnFail(R.drawable.person_default).cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new CircleBitmapDisplayer()).build();
		imageLoader = ImageLoader.getInstance();
	}

	/**赋值到页面上*/
	private void showDataToView(){
		// The sign row is hidden on this screen even though tvSign is still filled below.
		findViewById(R.id.mine_rl_sign).setVisibility(View.GONE);
		String[] subject_str = { "美术", "音乐", "其他" };
		// headpic goes to the small face view and avatar to the large one, both with the same
		// options.
		imageLoader.displayImage(model.headpic, ivFace, options);
		ImageLoader.getInstance().displayImage(model.avatar, ivBigFace,options);
		tvName.setText(model.username);
		tvSchool.setText(model.school);
		if ("男".equals(model.sex))
			tvSex.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.mine_man, 0);
		// Age 0 is treated as unknown and leaves the layout's text; for example 25 is shown as
		// "25".
		if(model.age != 0) tvAge.setText(""+model.age);

		// subject is 1-based: 1, 2 and 3 pick the three labels above (2 gives index 1), and 0
		// clears the field.
		if (model.subject != 0) {
			tvSubject.setText(subject_str[model.subject - 1]);
		} else
			tvSubject.setText("");

		// Null or empty text leaves whatever the layout already shows.
		if (model.tc_content != null&& !"".equals(model.tc_content))
			tvContent.setText(model.tc_content);

		if (model.signature != null&& !"".equals(model.signature))
			tvSign.setText(model.signature);
		// The teaching address shows only when ishome_tc is 1 and a province exists. City, zone
		// and street are appended without separators when not null by CheckUtil; for example a
		// blank zone gives province+city+street.
		if (model.ishome_tc == 1 && model.tc_provincename != null && !"".equals(model.tc_provincename)) {
			StringBuilder teacherAddress = new StringBuilder();
			teacherAddress.append(model.tc_provincename);
			if(!CheckUtil.isNull(model.tc_cityname)){
				teacherAddress.append(model.tc_cityname);
			}
			if(!CheckUtil.isNull(model.tc_zonename)){
				teacherAddress.append(model.tc_zonename);
			}
			if(!CheckUtil.isNull(model.tc_address)){
				teacherAddress.append(model.tc_address);
			}
			tvTaddr.setText(teacherAddress);
		}
		// Same assembly for the fixed address, gated by isfixed_addr == 1 and a non-empty
		// provincename.
		if (model.isfixed_addr == 1 && model.provincename != null && !"".equals(model.provincename)) {
			StringBuilder address = new StringBuilder();
			address.append(model.provincename);
			if(!CheckUtil.isNull(model.cityname)){
				address.append(model.cityname);
			}
			if(!CheckUtil.isNull(model.zonename)){
				address.append(model.zonename);
			}
			if(!CheckUtil.isNull(model.address)){
				address.append(model.address);
			}
			tvAddr.setText(address);
		}
		// The voice widget becomes visible only when a voice URL exists; its duration comes from
		// voiceLength.
		if (model.voiceSignature != null) {
			audio.setUrl(model.voiceSignature);
			audio.setLength(model.voiceLength);
			audio.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 发送请求
	 * 
	 * @param which
	 *            0:获取用户资料
	 */
	private void sendRequest(final int which) {
		AjaxParams params = new AjaxParams();
		String url = "";
		showLoading();
		// Only case 0 sets the URL and the userno parameter, read from SPHelper with an empty
		// default; any other value posts to an empty url.
		switch (which) {
		case 0:
			params.put("userno",
					sp.getStringData("userno", ""));
			url = myUrl;
			break;
		default:
			break;
		}
		// which is passed as the last argument and comes back as t.which, so onSuccess can route
		// the response.
		FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult t) {
				dismissLoading();
				JSONObject obj;
				// If the body is not valid JSON, the callback ends after printing the stack trace;
				// the spinner has already been dismissed.
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// A status other than OK shows the server's msg text as a toast.
				if (obj.optInt("status") == CheckUtil.STATUS_OK) {
					if (t.which == 0) {
						Gson gson = new Gson();
						// If Gson returns null, the model field becomes null and the views keep
						// their previous content.
						model = gson.fromJson(obj.optString("data"), TeacherModel.class);
						if(model !=null){//设置老师的基本信息
							showDataToView();
						}
					}
				} else {
					Toast.makeText(MyTeacherDataActivity.this,
							obj.optString("msg"), Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				dismissLoading();
				Toast.makeText(MyTeacherDataActivity.this, "网络有误",
						Toast.LENGTH_SHORT).show();
			}
		}, which);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Passes the current model to UpdateActivity and finishes this screen. The model is still
		// null if it did not come with the intent and no detail response has yet set it.
		case R.id.title_view_tv_right:
			Intent update = new Intent(MyTeacherDataActivity.this,
					UpdateActivity.class);
			update.putExtra("model", model);
			startActivity(update);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
		// The base class's click handling runs after the switch for every click.
		super.onClick(v);
	}

}
