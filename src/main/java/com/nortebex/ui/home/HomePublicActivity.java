/*
 * Builds and publishes a work post from photos or one video, with optional text or a recorded
 * voice note, recipients, people to notify, a subject code and a gift toggle. The grid list holds
 * the chosen media plus an add tile whose url is null, and the from field switches between photo
 * mode (0 or 1) and video mode (2, then -2 once a clip is picked). On confirm, photo mode uploads
 * each image in turn through sendRequest, collects the returned ids in pics, then posts the work.
 * In video mode the thumbnail upload returns a storage id, token and key, and a Qiniu upload then
 * sends the video and fills vurl. The confirm post, using sendRequest case 1, then sends vurl if
 * it is set. The isRequest flag blocks a second confirm while any request is running.
 */
package com.nortebex.ui.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelin.opp.im.activity.contact.ContactsSelectActivity;
import com.zenlelin.opp.im.activity.video.FFmpegRecorderActivity;
import com.zenlelin.opp.im.widget.RecordWidget;
import com.zenlelin.opp.im.widget.audio.AudioPlayWidget;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.nortebex.R;
import com.nortebex.common.BaseActivity;
import com.nortebex.config.Config;
import com.nortebex.http.AjaxCallBack;
import com.nortebex.http.AjaxParams;
import com.nortebex.http.FinalHttp;
import com.nortebex.http.entryhandler.HttpResult;
import com.nortebex.model.PublicModel;
import com.nortebex.ui.MainActivity;
import com.nortebex.utils.DialogUtil;
import com.nortebex.utils.ImageUtil;
import com.nortebex.utils.SPHelper;
import com.nortebex.utils.TakePictureUtil;
import com.nortebex.view.progress.ProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布
 * 
 */
public class HomePublicActivity extends BaseActivity implements
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	/**
	 * Cleared on every onCreate and set true only after a publish succeeds.
	 */
	public static boolean UPDATE_STATE = false;

	private GridView gvImg;
	private EditText etInput;
	private PublicAdapter adapter;
	/**
	 * All three endpoints are built from Config.newsPace when the activity is created.
	 */
	private String publicUrl = Config.newsPace + "/api/work/add";
	private String upLoadUrl = Config.newsPace + "/api/file/upload";
	private String tokenUrl = Config.newsPace + "/api/qiniu/getToken";
	
	/**
	 * Chosen photos in order, then the add tile. Photos go in just before the last entry, so the
	 * list never grows past eight entries.
	 */
	private List<PublicModel> list = new ArrayList<PublicModel>();
	private TakePictureUtil tpu;
	private File file;
	private String uids;
	private TextView tvType, tvGift, tvLoc;
	private AudioPlayWidget tvVoice;
	private SPHelper sp;
	/**
	 * img_size is the square edge passed to every thumbnail loader. index points at the list entry
	 * whose image is being uploaded.
	 */
	private int img_size, index;
	
	private boolean isCancel = false;
	private String hid;
	/**
	 * Holds comma-joined upload ids in photo mode. The thumbnail upload overwrites it with the
	 * returned storage id.
	 */
	private String pics = "";
	private RecordWidget recordWidget;
	private TextView tvTo, tvNotice, tvSubject, tvTips;
	private String noticeUser, voiceFile, voiceSecond, voiceStr;
	/**
	 * Besides the launch values, -2 marks that a video thumbnail occupies the first grid slot,
	 * which changes how clicks and long presses behave.
	 */
	private int from;
	
	// 视频选择
	private Dialog vedioDialog;
	/**
	 * Set true only when confirm is pressed in video mode, and set false when the Qiniu upload
	 * reports success.
	 */
	private boolean isVideo;
	private String vFile, vurl;
	// 进度条
	private ProgressBar progress;
	
	/**
	 * Returned by the thumbnail upload and handed straight to the Qiniu upload.
	 */
	private String token, key;
	/**
	 * True from the start of any sendRequest until its callback, and through the whole video
	 * upload. Confirm does nothing while it is set.
	 */
	private boolean isRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addContentView(R.layout.home_public_activity);
		
		UPDATE_STATE = false;
		sp = SPHelper.make(getApplicationContext());
		tpu = new TakePictureUtil();
		
		tvTitle.setText("发布");
		// 来源：0 相册，1 拍照，2 录视频
		from = getIntent().getIntExtra("from", 0);
		// 大小公式
		float density = this.getResources().getDisplayMetrics().density; // 设备密度
		int width = this.getResources().getDisplayMetrics().widthPixels; // 设备屏幕宽度
		// Density is cast to int before the multiply, so 50dp is truncated. For example, 1080px
		// wide at density 3.0 gives (1080 - 150) / 4 = 232, while density 2.75 gives (1080 - 100)
		// / 4 = 245.
		img_size = (width - (int)density*50)/4;
		System.out.println("img_size->"+img_size);
		// The hid value is passed to both startRecord and stopRecord of the voice widget.
		hid = sp.getStringData("hid", "");
		recordWidget = (RecordWidget) findViewById(R.id.public_iv_widget);
		
		progress = (ProgressBar) findViewById(R.id.progress);
		progress.setVisibility(View.GONE);
		
		TextView tvRight = (TextView) findViewById(R.id.title_view_tv_right);
		tvRight.setTextColor(getResources().getColor(R.color.color_666666));
		tvRight.setText("确定");
		tvRight.setOnClickListener(this);
		tvType = (TextView) findViewById(R.id.public_tv_type);
		gvImg = (GridView) findViewById(R.id.public_gv_img);
		etInput = (EditText) findViewById(R.id.public_et_input);
		tvGift = (TextView) findViewById(R.id.public_tv_gift);
		tvGift.setSelected(true);
		tvGift.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_select_p, 0, 0, 0);
		tvGift.setOnClickListener(this);
		tvLoc = (TextView) findViewById(R.id.pubic_tv_location);
		tvLoc.setText(sp.getStringData("loc_add", ""));
		tvVoice = (AudioPlayWidget) findViewById(R.id.pubic_tv_voice);
		findViewById(R.id.public_iv_voice).setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning false only for actions other than down, move and up tells the view
				// system the event was not consumed.
				boolean res = true;
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						// The recording flag stops a second ACTION_DOWN from starting a new
						// recording over the first.
						if (!recording){
							recording = true;
							recordWidget.startRecord(HomePublicActivity.this, hid);
							v.setPressed(true);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						v.setPressed(false);
						recording = false;
						// Only a recording that stopRecord accepts is uploaded, through case 2,
						// and that path feeds the voice player once the server replies.
						if (recordWidget.stopRecord(HomePublicActivity.this, hid)){
							voiceFile = recordWidget.getVoicePath();
							voiceSecond = recordWidget.getSeconds();
							sendRequest(2, null);
						}
						break;
					// Any other action, such as a cancel, drops the recording so nothing is
					// uploaded.
					default:
						res = false;
						recording = false;
						if (recordWidget != null) {
							recordWidget.discardRecord();
						}
						break;
				}
				return res;
			}
		});
		tvTo = (TextView) findViewById(R.id.pubic_tv_send);
		tvNotice = (TextView) findViewById(R.id.pubic_tv_notice);
		tvSubject = (TextView) findViewById(R.id.pubic_tv_subject);
		tvTips = (TextView) findViewById(R.id.pubic_tv_tips);
		tvTips.setText(sp.getStringData("school", ""));
		
		findViewById(R.id.pubic_rl_send).setOnClickListener(this);
		findViewById(R.id.pubic_rl_notice).setOnClickListener(this);
		findViewById(R.id.pubic_rl_type).setOnClickListener(this);
		
		// This value is read here only to be printed.
		String hobbyid = sp.getStringData("hobbyid", "1");
		System.out.println("hobbyid-->"+hobbyid);
		
		// The add tile is the only entry at first. It has no url, which is how later code tells it
		// apart from photos.
		PublicModel model = new PublicModel();
		model.bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.public_add);
		list.add(model);
		adapter = new PublicAdapter(this, list);
		gvImg.setAdapter(adapter);
		
		gvImg.setOnItemLongClickListener(this);
		gvImg.setOnItemClickListener(this);
		// 屏蔽
		tvType.setVisibility(View.GONE);
		
		// The starting action follows the launch mode. The album or camera opens at once, or the
		// video recorder starts with request code 3.
		if (from == 0 || from == 1) {
			// 拍照或相册
			tvType.setVisibility(View.GONE);
			if (from == 0){ // 相册
				tpu.selectPictrue(this);
			} else { // 照相
				file = tpu.startCamera(this);
			}
		} else if (from == 2){ // 录视频
			Intent in = new Intent(this, FFmpegRecorderActivity.class);
			startActivityForResult(in, 3);
		}
	}
	
	/**
	 * True between a down and the matching up or cancel on the voice button.
	 */
	private boolean recording;
	
	/**
	 * Which selects the request: 0 uploads list[index] as type 1, 1 posts the work, 2 uploads the
	 * voice file as type 2, and 3 uploads the first grid bitmap as type 4. The callback branches
	 * on t.which, which holds the same code passed as the last argument to post.
	 */
	public void sendRequest(int which, final String content) {
		isRequest = true;
		showLoading();
		AjaxParams params = new AjaxParams();
		String url = null;
		switch (which) {
		case 0:
			try {
				// Confirm sets index to 0 and only the success callback for code 0 advances it. Each
				// image upload therefore triggers the next one.
				File file = new File(list.get(index).url); 
				System.out.println("img-->"+list.get(index).url);
				// Each photo is reloaded from its file path and bounded to 650 by 650 before
				// upload. The grid thumbnail is not used.
				Bitmap bm = ImageUtil.getSizedBitmap(650, 650, file.getPath());
				System.out.println("bm-->"+(bm == null));
				params.put("file1", ImageUtil.Bitmap2InputStream(bm), file.getName());
				params.put("type", "1");
			} catch (Exception e) {
				// A read failure clears the loading state and isRequest before returning, so
				// confirm can be pressed again.
				Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
				dismissLoading();
				isRequest = false;
				return;
			}
			url = upLoadUrl;
			break;
		case 1:
			params.put("title", content);
			params.put("content", content);
			// Subject is the numeric code chosen on the subject screen, sent as text. It defaults
			// to 2.
			params.put("subject", select+"");
			params.put("userno", sp.getStringData("userno", ""));
			params.put("pic", pics);
			params.put("identity_id", sp.getStringData("identity", ""));
			// The optional fields are sent only when set: the video key, people to notify, award
			// recipients with their display names, and the voice upload path and length.
			if (vurl != null) {
				params.put("vurl", vurl);
			}
			if (noticeUser != null) {
				params.put("toastUser", noticeUser);
			}
			if (uids!=null) {
				params.put("awardUser", uids);
				params.put("awardUserName", tvTo.getText().toString());
			}
			// 修改后的tips是我的系统下的学校
			params.put("labels", tvTips.getText().toString());
			params.put("loc_lat", sp.getStringData("latitude", ""));
			params.put("loc_lng", sp.getStringData("longitude", ""));
			params.put("address", sp.getStringData("loc_add", ""));
			if (voiceStr != null) {
				params.put("voiceUrl", voiceStr);
				params.put("voiceLength", voiceSecond);
			}
			// Sent as "true" or "false", taken from the gift toggle's selected state.
			params.put("asGift", tvGift.isSelected()+"");
			url = publicUrl;
			break;
		case 2:
			try {
				File voicefile = new File(voiceFile);
				params.put("file1", voicefile);
				params.put("type", "2");
			} catch (Exception e) {
				Toast.makeText(this, "语音读取失败", Toast.LENGTH_SHORT).show();
				dismissLoading();
				isRequest = false;
				return;
			}
			url = upLoadUrl;
			break;
		case 3:
			try {
				// The thumbnail sits at index 0 because both video result paths replace list[0].
				params.put("file1", ImageUtil.Bitmap2InputStream(list.get(0).bmp), "thumb.png");
				params.put("type", "4");
			} catch (Exception e) {
				Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
				dismissLoading();
				isRequest = false;
				return;
			}
			url = upLoadUrl;
			break;
		}

		FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {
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
					Toast.makeText(HomePublicActivity.this, "数据解析有误", Toast.LENGTH_SHORT).show();
					return;
				}
				// A reply counts as success if either status is 2000000 or resultcode is 9.
				// Anything else shows the server's msg text.
				if (obj.optInt("status") == 2000000 || obj.optInt("resultcode") == 9) {
					if (t.which == 0) {
						// For example, with list [A, B, add]: A's id is appended as "idA," and
						// index becomes 1. B is uploaded and pics becomes "idA,idB,". Index 2 is
						// the url-less add tile, so the trailing comma is cut to "idA,idB" and the
						// post is sent.
						pics += obj.optString("data") + ",";
						index++;
						if (index <= list.size()-1) {
							if (list.get(index).url != null) {
								sendRequest(0, content);
							} else {
								pics = pics.substring(0, pics.length()-1);
								sendRequest(1, content);
							}
						} else {
							pics = pics.substring(0, pics.length()-1);
							sendRequest(1, content);
						}
					} else if(t.which == 1) {
						// After a publish succeeds, the refresh flags are raised, MainActivity is
						// opened and this screen finishes.
						Config.myDataRefresh = true;
						UPDATE_STATE = true;
						// 提示
						Toast.makeText(HomePublicActivity.this,
								"你的作品发布成功", Toast.LENGTH_SHORT).show();
						Config.homeFragmentRefresh = true;
						Intent pub = new Intent(HomePublicActivity.this,
								MainActivity.class);
						startActivity(pub);
						finish();
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else if (t.which == 2) {
						// The voice upload's returned path drives the player, and the text input
						// is hidden. Confirm in photo mode then sends empty content.
						voiceStr = obj.optString("data");
						tvVoice.setVisibility(View.VISIBLE);
						tvVoice.setUrl(Config.newsRes + voiceStr);
						tvVoice.setLength(voiceSecond);
						etInput.setVisibility(View.GONE);
					}else {
						// This branch handles the thumbnail upload, case 3. Its data object
						// supplies the storage id saved in pics and the Qiniu credentials.
						JSONObject jsonData=obj.optJSONObject("data");
						pics = jsonData.optString("storageId");
						token = jsonData.optString("token");
						key = jsonData.optString("key");
						

						// isRequest is raised again so confirm stays blocked until the Qiniu
						// completion handler clears it. isCancel is reset so an earlier delete
						// does not stop this upload.
						isRequest = true;
						isCancel = false;
				        progress.setVisibility(View.VISIBLE);
				        UploadManager uploadManager = new UploadManager();
				        File videoFile = new File(vFile);
				        // The video goes to Qiniu under the server-issued key and token, not
				        // through FinalHttp.
				        uploadManager.put(videoFile, key, token,
				                new UpCompletionHandler() {
				                    @Override
				                    public void complete(String key, ResponseInfo info, JSONObject response) {
				                    	isRequest = false;
				                    	// If the upload fails, vurl stays null and the user is told, unless the
				                    	// upload was cancelled.
				                    	if (info.isOK()) {
												try {
													// The key echoed in Qiniu's response becomes vurl,
													// which the publish request sends.
													vurl = response.getString("key");
													isVideo = false;
												} catch (JSONException e) {
													Toast.makeText(context, "视频上传失败", Toast.LENGTH_SHORT).show();
													e.printStackTrace();
												}
				                        } else if (!isCancel) {
				                        	progress.setVisibility(View.GONE);
				                        	Toast.makeText(context, "视频上传失败", Toast.LENGTH_SHORT).show();
				                        }
				                    }
				                }, new UploadOptions(null, null, false, new UpProgressHandler() {
				                    @Override
				                    public void progress(String key, final double percent) {
				                        // Progress updates are posted to the UI thread before the
				                        // view is touched. A fraction of 0.456 shows as 45.
				                        runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Log.e("percent", (int) (percent*100) + "");
												progress.setProgress((int) (percent*100));
											}
										});
				                    	
				                    }
				                }, new UpCancellationSignal() {
				                    @Override
				                    public boolean isCancelled() {
				                        // Polled by the upload. It turns true when the video is
				                        // deleted by long press or the activity is destroyed.
				                        return isCancel;
				                    }
				                }));
						
					}
				} else {
					Toast.makeText(HomePublicActivity.this,
							obj.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int which, Throwable t) {
				// Network failure only resets state and informs the user. A photo chain stops at
				// the failed image.
				isRequest = false;
				dismissLoading();
				Toast.makeText(HomePublicActivity.this, "网络有误",
						Toast.LENGTH_SHORT).show();

			}
		}, which);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_public_tv_camera:
			vedioDialog.dismiss();
			// The camera target file is kept so the camera result can find the captured image.
			file = tpu.startCamera(this);
			break;
		case R.id.dialog_public_tv_album:
			vedioDialog.dismiss();
			tpu.selectPictrue(this);
			break;
		case R.id.dialog_public_tv_cancel:
			vedioDialog.dismiss();
			break;
		case R.id.dialog_public_tv_vedio:
			vedioDialog.dismiss();
			Intent intent = new Intent(this, FFmpegRecorderActivity.class);
			startActivityForResult(intent, 3);
			break;
		case R.id.dialog_public_tv_vfile:
			vedioDialog.dismiss();
			tpu.selectMp4(this);
			break;
		case R.id.pubic_tv_voice:
			System.out.println("play->"+voiceFile);
			break;
		case R.id.public_tv_gift:
			if (tvGift.isSelected()) {
				tvGift.setSelected(false);
				tvGift.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_select, 0, 0, 0);
			} else {
				tvGift.setSelected(true);
				tvGift.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_select_p, 0, 0, 0);
			}
			break;
		case R.id.pubic_rl_send:
			// 选择提交对象
			Intent to = new Intent(this, ContactsSelectActivity.class);
			startActivityForResult(to, 4);
			break;
		case R.id.pubic_rl_notice:
			// 通知对象
			Intent notice = new Intent(this, ContactsSelectActivity.class);
			startActivityForResult(notice, 5);
			break;
		case R.id.pubic_rl_type:
			// 作品分类
			Intent subject = new Intent(this, HomeSubjectActivity.class);
			subject.putExtra("type", select);
			startActivityForResult(subject, 6);
			break;
		case R.id.title_view_tv_right:
			if (isRequest) return;
			// 确定
			if (vurl == null && isVideo) {
				Toast.makeText(this, "正在上传视频，请稍后", Toast.LENGTH_SHORT).show();
				return;
			}
			if (from == 0 || from == 1){
				// Size 1 means only the add tile is present, so there is no photo to post.
				if (list.size() == 1) {
					Toast.makeText(this, "发布个图片吧", Toast.LENGTH_SHORT).show();
					return;
				}
				// Each press uploads the photos again from the first, so a failed try leaves
				// nothing behind.
				index = 0;
				pics = "";
				// With a voice note, text is optional and the content is sent empty. Without one,
				// non-blank text is required.
				if (voiceFile == null) {
					// 发送文字
					final String input = etInput.getText().toString().trim();
					if (!"".equals(input)) {
						sendRequest(0, input);
					} else {
						Toast.makeText(this, "作品介绍不能为空哦！", Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					// 发送语音
					sendRequest(0, "");
				}
			} else {
				// Video mode posts straight away with the current field values. No photo chain
				// runs.
				sendRequest(1, etInput.getText().toString().trim());
				isVideo = true;
			}
			break;
		}
		// Every click is also passed to BaseActivity.
		super.onClick(v);
	}

	/**
	 * The subject code sent with the post. It is replaced by the subject screen's result.
	 */
	int select = 2;

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
			long id) {
		// In video mode, a long press removes the video. The slot reverts to the add tile, the
		// screen returns to photo mode, vurl is cleared, and isCancel stops any running Qiniu
		// upload.
		if (from == -2) {
			from = 0;
			// 删除
			PublicModel model = new PublicModel();
			model.bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.public_add);
			list.set(0, model);
			adapter.notifyDataSetChanged();

			progress.setVisibility(View.GONE);
			vurl = null;
			isCancel = true;
			return true;
		}
		// While the last item is the add tile (seven photos at most), it is never removed. A lone
		// add tile cannot be removed either.
		if (list.get(list.size() - 1).url == null) {
			if (list.size() > 1 && pos != list.size() - 1) {
				list.remove(pos);
				adapter.notifyDataSetChanged();
			}
		} else {
			// Here the grid is full of photos. Removing one appends a fresh add tile so another
			// photo can be picked.
			if (list.get(pos).url != null) {
				list.remove(pos);
				PublicModel model = new PublicModel();
				model.bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.public_add);
				list.add(model); 
				adapter.notifyDataSetChanged();
			}
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps are ignored while a video occupies the grid.
		if (from == -2) {
			return;
		}
		// The last argument is false only when the grid holds just the add tile.
		if (list.size() == 1) {
			vedioDialog = new DialogUtil().vedioDialog(this, this, false);
		} else {
			vedioDialog = new DialogUtil().vedioDialog(this, this, true);
		}
		vedioDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera and album branches do not check resultCode. A null result from the helper, as
		// on cancel, leaves the list unchanged.
		if (requestCode == 1) { // 相机
			HashMap<String, Object> picture = tpu
					.onStartCammeraResult(this, file, img_size, img_size);
			System.out.println("onStartCammeraResult hp->" +(picture == null));
			if (picture == null) {
				return;
			}
			PublicModel model = new PublicModel();
			model.bmp = (Bitmap) picture.get("bitmap");
			model.url = (String) picture.get("path");
			// Below eight entries, the new photo goes just before the add tile. At eight, the last
			// entry is overwritten, whether it is the add tile or a photo.
			if (list.size() < 8) {
				list.add(list.size() - 1, model);
			} else {
				list.set(list.size() - 1, model);
			}
			adapter.notifyDataSetChanged();
		} else if (requestCode == 2) {
			HashMap<String, Object> picture = tpu
					.onStartPicDepotResult(this, data, img_size, img_size);
			System.out.println("onStartPicDepotResult hp->" + (picture == null));
			if (picture == null)
				return;
			PublicModel model = new PublicModel();
			model.bmp = (Bitmap) picture.get("bitmap");
			model.url = (String) picture.get("path");
			if (list.size() < 8) {
				list.add(list.size() - 1, model);
			} else {
				list.set(list.size() - 1, model);
			}
			adapter.notifyDataSetChanged();
		} else if (requestCode == 3 && resultCode == RESULT_OK) {
			if (data != null) {
				// Video mode is entered before the thumbnail check, so a missing imagePath still
				// leaves from at -2.
				from = -2;
				String path = data.getStringExtra("imagePath");
				// 上传视频路径
				vFile = data.getStringExtra("path");
				if (path == null)
					return;
				Bitmap bitmap = ImageUtil.loadBitmap(img_size, img_size, path, true);
				PublicModel model = new PublicModel();
				model.bmp = bitmap;
				model.url = path;
				list.set(0, model);
				adapter.notifyDataSetChanged();
				// Uploading the thumbnail starts the chain that obtains Qiniu credentials and then
				// uploads vFile.
				sendRequest(3, etInput.getText().toString().trim());
			}
		} else if (requestCode == 4 && resultCode == RESULT_OK){
			// 选择提交对象
			Log.e("extra", data.getStringExtra("uids"));
			// uids is sent as awardUser, and the nickname shown here is sent as awardUserName.
			uids = data.getStringExtra("uids");
			tvTo.setText(data.getStringExtra("nickname"));
		} else if (requestCode == 5 && resultCode == RESULT_OK){
			// 选择提醒对象
			noticeUser = data.getStringExtra("uids");
			tvNotice.setText(data.getStringExtra("nickname"));
		} else if (requestCode == 6 && resultCode == RESULT_OK){
			// 选择分类
			select = data.getIntExtra("select", 2);
			// 1 maps to art, 2 to music, and any other value to other.
			if (select == 1) {
				tvSubject.setText("美术");
			} else if (select == 2) {
				tvSubject.setText("音乐");
			} else {
				tvSubject.setText("其他");
			}
		} else if (requestCode == 7 && resultCode == RESULT_OK){
			Uri uri = data.getData();
			from = -2;
			// A picked video file is resolved from its Uri to a path, and a frame thumbnail is
			// taken for the grid. It then follows the same thumbnail upload as a recorded clip.
			vFile = TakePictureUtil.getPath(context, uri);
			Bitmap bitmap = TakePictureUtil.getVideoThumbnail(vFile, img_size, img_size);
			PublicModel model = new PublicModel();
			model.bmp = bitmap;
			model.url = vFile;
			list.set(0, model);
			adapter.notifyDataSetChanged();
			sendRequest(3, etInput.getText().toString().trim());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Raising isCancel after destruction makes the Qiniu cancellation signal report true, so a
		// running video upload is stopped.
		isCancel = true;
	}

}
