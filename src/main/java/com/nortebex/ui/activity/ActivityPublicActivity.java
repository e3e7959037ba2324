/*
 * Collects a submission of pictures, title, text, teacher, school, a subject choice, a group
 * choice and a province, city and zone picked from popup lists built from a local SQLite database.
 * The picture grid holds the chosen pictures followed by an add tile that may be replaced once the
 * grid has eight entries. Submitting uploads the pictures one at a time through sendRequest(0),
 * joining the returned values into pics, then posts the form through sendRequest(1). Popups report
 * choices back through handleMessage on the shared Handler, and the isShowing and isRequest flags
 * coordinate taps with the popups and with the request chain.
 */
package com.nortebex.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelin.opp.im.utils.CheckUtil;
import com.nortebex.R;
import com.nortebex.common.BaseActivity;
import com.nortebex.config.Config;
import com.nortebex.http.AjaxCallBack;
import com.nortebex.http.AjaxParams;
import com.nortebex.http.FinalHttp;
import com.nortebex.http.entryhandler.HttpResult;
import com.nortebex.model.PublicModel;
import com.nortebex.ui.home.PublicAdapter;
import com.nortebex.ui.mine.PopuAreaAdapter;
import com.nortebex.utils.DBUtil;
import com.nortebex.utils.DialogUtil;
import com.nortebex.utils.ImageUtil;
import com.nortebex.utils.PopuWinUtil;
import com.nortebex.utils.SPHelper;
import com.nortebex.utils.TakePictureUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPublicActivity extends BaseActivity implements
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, Handler.Callback {
	private String publicUrl = Config.newsPace + "/api/work/add";
	private String upLoadUrl = Config.newsPace + "/api/file/upload";
	private GridView gvImg;

	private Activity activity;

	private EditText etInput, etTeacher, etSchool, etTitle;

	private List<PublicModel> list;
	private PublicAdapter adapter;
	private File file;

	private Dialog dialog;

	private SPHelper sp;

	/**
	 * Comma-joined values returned by the picture uploads, in grid order. It is sent as the pic
	 * field of the form post.
	 */
	private String pics;
	
	/**
	 * Side length in pixels used when scaling picked pictures for the grid.
	 */
	private int img_size;

	private List<String[]> listProvince, listCity, listArea;

	private PopupWindow pwProvince, pwCity, pwArea;

	/**
	 * Index into listProvince, listCity and listArea of the chosen entry, where -1 means nothing
	 * is chosen yet.
	 */
	private int province = -1, city = -1, area = -1;

	private Handler handler;

	/**
	 * Tells whether an area popup is open, so a second tap on its label closes it. It is shared by
	 * all three popups.
	 */
	private boolean isShowing;

	/**
	 * Province and city labels that listCity and listArea were last built for; a different label
	 * forces a rebuild.
	 */
	private String strProvince, strCity;

	private int popupShift;

	private String id;

	private SQLiteDatabase sdb;

	/**
	 * index is the grid position of the picture being uploaded; select and child are the chosen
	 * subject and group, starting at the first subject and second group.
	 */
	private int index, select = 0, child = 1;

	private TakePictureUtil tpu;

	private TextView[] tvItem = new TextView[3], tvChild = new TextView[3];

	private boolean isRequest;
	
	private TextView tvProvince, tvCity, tvZone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_public_activity);

		list = new ArrayList<PublicModel>();
		pics = "";
		sp = SPHelper.make(getApplicationContext());
		tpu = new TakePictureUtil();
		activity = this;
		// Density is truncated to an int, so a density of 2.75 counts as 2.
		float fden = getResources().getDisplayMetrics().density;
		int den = (int) fden;
		int width = getResources().getDisplayMetrics().widthPixels;
		// Four columns share the width minus 50 density units. For a width of 1080 at density 3
		// this gives (1080 - 150) / 4 = 232 px.
		img_size = (width - den * 50) / 4;
		
		handler = new Handler(this);

		// Left shift for the area popups. Density 3 gives 24 px, used as -popupShift in showAsDropDown.
		popupShift = den * 8;

		sdb = DBUtil.openDatabase(this);
		
		// Province rows are read once here. Index 0 of each row is shown to the user and index 1
		// is sent as the key.
		listProvince = DBUtil.queryProvince(sdb);

		setOnTop();
		
		// The id extra is sent unchanged as activity_id when posting the form.
		id = getIntent().getStringExtra("id");

		dialog = new DialogUtil().picDialog(activity, this);
		tvTitle.setText("投稿");

		TextView tvRight = (TextView) findViewById(R.id.title_view_tv_right);
		tvRight.setTextColor(getResources().getColor(R.color.color_666666));
		tvRight.setText("确定");
		tvRight.setOnClickListener(this);

		gvImg = (GridView) findViewById(R.id.public_gv_img);
		etInput = (EditText) findViewById(R.id.public_et_input);
		etTeacher = (EditText) findViewById(R.id.public_et_teacher);
		etSchool = (EditText) findViewById(R.id.public_et_school);
		etTitle = (EditText) findViewById(R.id.public_et_title);

		// Each view is looked up at the first ID plus i, so the three item IDs must be
		// consecutive, and the same holds for the child IDs below.
		for (int i = 0; i < tvItem.length; i++) {
			tvItem[i] = (TextView) findViewById(R.id.public_tv_item1 + i);
			tvItem[i].setOnClickListener(this);
		}

		for (int i = 0; i < tvChild.length; i++) {
			tvChild[i] = (TextView) findViewById(R.id.public_tv_child1 + i);
			tvChild[i].setOnClickListener(this);
		}

		tvProvince = (TextView) findViewById(R.id.public_tv_province);
		tvCity = (TextView) findViewById(R.id.public_tv_city);
		tvZone = (TextView) findViewById(R.id.public_tv_zone);

		tvProvince.setOnClickListener(this);
		tvCity.setOnClickListener(this);
		tvZone.setOnClickListener(this);

		// The starting icons match the defaults select = 0 and child = 1.
		tvItem[0].setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.ic_select_p, 0, 0, 0);
		tvChild[1].setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.ic_select_p, 0, 0, 0);

		// The grid starts with only the add tile, which has a bitmap but a null url; other code
		// uses the null url to tell the tile from a picture.
		PublicModel pm = new PublicModel();
		pm.bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.public_add);

		list.add(pm);

		adapter = new PublicAdapter(activity, list);

		gvImg.setAdapter(adapter);
		gvImg.setOnItemLongClickListener(this);
		gvImg.setOnItemClickListener(this);
	}

	/**
	 * Moves the row whose name matches the fixed province string to the front, stopping at the
	 * first match. It does nothing if the list is null or has no match. Stored province indexes
	 * refer to this reordered list.
	 */
	private void setOnTop() {
		if (listProvince != null) {
			String[] str = null;
			int size = listProvince.size();
			for (int i = 0; i < size; i++) {
				str = listProvince.get(i);
				if ("广东省".equals(str[0])) {
					listProvince.remove(i);
					listProvince.add(0, str);
					return;
				}
			}
		}
	}

	/**
	 * For which 0, uploads the picture at index; for which 1, posts the form with pics. The upload
	 * success handler drives the chain from one step to the next.
	 */
	public void sendRequest(final int which, final String content) {
		isRequest = true;
		showLoading();
		AjaxParams ap = new AjaxParams();

		String newUrl = null;
		switch (which) {
		// The picture is reloaded from its path at up to 650x650 rather than reusing the smaller
		// grid bitmap. A read error ends the chain before any request is sent.
		case 0:// 上传
			try {
				File file = new File(list.get(index).url);
				System.out.println("img-->" + list.get(index).url);
				Bitmap bmp = ImageUtil.loadBitmap(650, 650, file.getPath(),
						false);

				System.out.println("bm-->" + (bmp == null));

				ap.put("file1", ImageUtil.Bitmap2InputStream(bmp), file.getName());
				ap.put("type", "2");
			} catch (Exception e) {
				Toast.makeText(activity, "图片读取失败", Toast.LENGTH_SHORT).show();
				dismissLoading();
				isRequest = false;
				return;
			}

			newUrl = upLoadUrl;
			break;
		case 1:// 投稿
			ap.put("title", etTitle.getText().toString().trim());
			ap.put("content", content);
			// Subject and group are sent as 1-based numbers, so the defaults are sent as "1" and
			// "2".
			ap.put("subject", (select + 1) + "");
			if (province != -1)
				ap.put("province", listProvince.get(province)[1]);
			if (city != -1)
				ap.put("city", listCity.get(city)[1]);
			if (area != -1)
				ap.put("zone", listArea.get(area)[1]);
			ap.put("userno", sp.getStringData("userno", ""));
			ap.put("tc_userno", "");
			ap.put("tearchername", etTeacher.getText().toString().trim());
			ap.put("school", etSchool.getText().toString().trim());
			ap.put("pic", pics);
			Log.e("activity_id", id);
			ap.put("activity_id", id);
			ap.put("group", (child + 1) + "");
			ap.put("identity_id", sp.getStringData("identity", ""));
			newUrl = publicUrl;
			break;
		}

		FinalHttp.fp.post(newUrl, ap, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult result) {
				System.out.println("HttpResult->" + result.baseJson);

				isRequest = false;
				dismissLoading();
				JSONObject json = null;
				try {
					json = new JSONObject(result.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, "数据解析有误", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (json.optInt("status") == CheckUtil.STATUS_OK) {
					// After each upload the value is appended and index advances. The chain stops
					// uploading at the add tile (null url) or at the end of a full grid. For two
					// pictures and a tile, pics becomes "a," then "a,b,", index reaches the tile,
					// the trailing comma is cut to "a,b", and the form is posted.
					if (result.which == 0) {
						pics += json.optString("data") + ",";
						index += 1;
						if (index <= list.size() - 1) {
							if (list.get(index).url != null) {
								sendRequest(0, content);
							} else {
								pics = pics.substring(0, pics.length() - 1);
								sendRequest(1, content);
							}
						} else {
							pics = pics.substring(0, pics.length() - 1);
							sendRequest(1, content);
						}

					} else {
						// These flags are set before the activity finishes, and only on a
						// successful form post.
						Config.myDataRefresh = true;
						Config.actRefresh = true;
						Toast.makeText(activity, "你的作品投稿成功",
								Toast.LENGTH_SHORT).show();
						doFinish();
					}

				} else {
					// A non-OK status on either step ends the chain. pics keeps its partial value
					// until the next submit resets it.
					Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				isRequest = false;
				dismissLoading();
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, which);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_tv_item1:
			// Each row behaves like a radio group: the old choice's icon is cleared before the new
			// one is marked.
			tvItem[select].setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_select, 0, 0, 0);
			tvItem[0].setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_select_p, 0, 0, 0);
			select = 0;
			break;
		case R.id.public_tv_item2:
			tvItem[select].setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_select, 0, 0, 0);
			tvItem[1].setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_select_p, 0, 0, 0);
			select = 1;
			break;
		case R.id.public_tv_item3:
			tvItem[select].setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_select, 0, 0, 0);
			tvItem[2].setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_select_p, 0, 0, 0);
			select = 2;
			break;
		case R.id.public_tv_child1:
			tvChild[child].setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_select, 0, 0, 0);
			tvChild[0].setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_select_p, 0, 0, 0);
			child = 0;
			break;
		case R.id.public_tv_child2:
			tvChild[child].setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_select, 0, 0, 0);
			tvChild[1].setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_select_p, 0, 0, 0);
			child = 1;
			break;
		case R.id.public_tv_child3:
			tvChild[child].setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_select, 0, 0, 0);
			tvChild[2].setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_select_p, 0, 0, 0);
			child = 2;
			break;
		case R.id.public_tv_province:
			// The province popup is created once. The popups send their messages to handler using
			// level 1, 2 or 3.
			if (pwProvince == null) {
				PopuAreaAdapter paa = new PopuAreaAdapter(this, listProvince);
				pwProvince = PopuWinUtil.listPopuWindow(this, tvProvince, paa,
						1, handler);
			}

			// Tapping while a popup is open only dismisses it. isShowing is cleared later, when
			// handleMessage receives the popup's non-selection message.
			if (isShowing) {
				pwProvince.dismiss();
				return;
			} else {
				isShowing = true;
				pwProvince.showAsDropDown(tvProvince, -popupShift, 0);
			}
			break;
		case R.id.public_tv_city:
			// The city popup needs a chosen province. It is rebuilt when no city list exists yet
			// or the province label has changed since the last build. The early returns here skip
			// super.onClick.
			if (province != -1) {
				String strP = tvProvince.getText().toString();
				System.out.println(strP + " -name->" + strProvince);
				if (listCity == null || !strP.equals(strProvince)) {
					listCity = DBUtil.queryCity(sdb, listProvince.get(province)[1]);

					System.out.println(" -cList->" + listCity.size());

					PopuAreaAdapter paa = new PopuAreaAdapter(this,
							listCity);
					pwCity = PopuWinUtil.listPopuWindow(this, tvCity, paa, 2,
							handler);
					strProvince = strP;
				}

				if (isShowing) {
					pwCity.dismiss();
					return;
				} else {
					isShowing = true;
					pwCity.showAsDropDown(tvCity, -popupShift, 0);
				}

			} else {
				return;
			}
			break;
		case R.id.public_tv_zone:
			// Works like the city case, keyed on the chosen city and the city label.
			if (city != -1) {
				String strC = tvCity.getText().toString();
				System.out.println(strC + " -name->" + strCity);
				if (listArea == null || !strC.equals(strCity)) {
					listArea = DBUtil.queryArea(sdb, listCity.get(city)[1]);

					System.out.println(" -listArea->" + listArea.size());

					PopuAreaAdapter paa = new PopuAreaAdapter(this,
							listArea);
					pwArea = PopuWinUtil.listPopuWindow(this, tvZone, paa, 3,
							handler);
					strCity = strC;
				}

				if (isShowing) {
					pwArea.dismiss();
					return;
				} else {
					isShowing = true;
					pwArea.showAsDropDown(tvZone, -popupShift, 0);
				}

			} else {
				return;
			}
			break;
		case R.id.dialog_public_tv_camera:
			dialog.dismiss();
			// The camera file is kept so that onActivityResult (request code 1) can read it; the
			// album result arrives with request code 2.
			file = tpu.startCamera(this);
			break;
		case R.id.dialog_public_tv_album:
			dialog.dismiss();
			tpu.selectPictrue(this);
			break;
		case R.id.dialog_public_tv_cancel:
			dialog.dismiss();
			break;
		case R.id.title_view_tv_right:
			if (!isRequest) {
				// A size of 1 means only the add tile is present. The checks run in a fixed order
				// and show only the first missing field.
				if (list.size() == 1) {
					Toast.makeText(activity, "发布个图片吧", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				String name = etTitle.getText().toString().trim();
				if ("".equals(name)) {
					Toast.makeText(activity, "主题不能为空哦！", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if ("".equals(etSchool.getText().toString().trim())) {
					Toast.makeText(activity, "学校不能为空哦！", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if(province == -1){
					Toast.makeText(activity, "省份不能为空哦！", Toast.LENGTH_SHORT)
					.show();
					return;
				}
				if(city == -1){
					Toast.makeText(activity, "城市不能为空哦！", Toast.LENGTH_SHORT)
					.show();
					return;
				}
				if(area == -1){
					Toast.makeText(activity, "区不能为空哦！", Toast.LENGTH_SHORT)
					.show();
					return;
				}
				// isRequest blocks repeated taps while the chain runs. Each submit starts the
				// chain from the first picture with nothing collected.
				index = 0;
				pics = "";
				sendRequest(0, etInput.getText().toString().trim());
			} else {
				return;
			}
			break;
		default:
			break;
		}

		super.onClick(v);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		// While the last entry is the add tile (seven pictures at most), it cannot be removed. At
		// eight pictures a removed picture is replaced by a new add tile at the end.
		if (list.get(list.size() - 1).url == null) {
			if (list.size() > 1 && position != list.size() - 1) {
				list.remove(position);
				adapter.notifyDataSetChanged();
			}
		} else {
			// With no add tile the grid holds eight pictures, so only a picture can be
			// long-pressed. Removing it and adding a tile leaves seven pictures plus the tile.
			if (list.get(position).url != null) {
				list.remove(position);
				PublicModel pm = new PublicModel();
				pm.bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.public_add);
				list.add(pm);

				adapter.notifyDataSetChanged();
			}
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		// Below eight entries the add tile is always last, so only the last cell opens the picker.
		// At eight entries only a cell with a null url opens it, which is the tile if present.
		if (list.size() < 8) {
			if (position == list.size() - 1) {
				dialog.show();
			}
		} else {
			if (list.get(position).url == null) {
				dialog.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result leaves the grid unchanged and returns before super.onActivityResult.
		if (requestCode == 1) {
			HashMap<String, Object> picture = tpu.onStartCammeraResult(this, file,
					img_size, img_size);

			System.out.println("onStartCammeraResult picture->" + (picture == null));
			if (picture == null)
				return;
			PublicModel pm = new PublicModel();
			pm.bmp = (Bitmap) picture.get("bitmap");
			pm.url = (String) picture.get("path");
			// A new picture goes just before the tile. At eight entries it replaces the tile,
			// giving eight pictures and no tile.
			if (list.size() < 8) {
				list.add(list.size() - 1, pm);
			} else {
				list.set(list.size() - 1, pm);
			}
			adapter.notifyDataSetChanged();
		} else if (requestCode == 2) {
			HashMap<String, Object> picture = tpu.onStartPicDepotResult(this, data,
					img_size, img_size);

			System.out.println("onStartPicDepotResult picture->" + (picture == null));
			if (picture == null)
				return;
			PublicModel pm = new PublicModel();
			pm.bmp = (Bitmap) picture.get("bitmap");
			pm.url = (String) picture.get("path");
			if (list.size() < 8) {
				list.add(list.size() - 1, pm);
			} else {
				list.set(list.size() - 1, pm);
			}
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// what is the popup level, arg1 is the tapped position, and arg2 == 1 marks a selection;
		// any other arg2 only clears isShowing.
		int position = msg.arg1;
		switch (msg.what) {
		case 1:// 省
			if (msg.arg2 == 1) {
				tvProvince.setText(listProvince.get(position)[0]);
				// A new province clears city and zone, and a new city clears zone, so stored
				// indexes never point into stale lists. Submitting then requires them to be chosen
				// again.
				province = position;
				city = -1;
				area = -1;
				tvCity.setText("市");
				tvZone.setText("区");
			} else {
				isShowing = false;
			}
			break;
		case 2:// 市
			if (msg.arg2 == 1) {
				tvCity.setText(listCity.get(position)[0]);
				city = position;
				area = -1;
				tvZone.setText("区");
			} else {
				isShowing = false;
			}
			break;
		case 3:// 区
			if (msg.arg2 == 1) {
				tvZone.setText(listArea.get(position)[0]);
				area = position;
			} else {
				isShowing = false;
			}
			break;
		}
		return false;
	}
}
