/*
 * Shows a scrolling list of teachers in one of two modes chosen by the "teacher" intent extra. In
 * followed mode it loads one unpaged list from the myTeacher endpoint. In discovery mode it
 * searches listTeacher by keyword and subject, ten per page, and fetches the next page when the
 * user scrolls to the bottom. The list instance is shared with TeacherAdapter. isRequest keeps a
 * second discovery request from starting while one is pending. The subject popup reports picks and
 * dismissals to handleMessage through a Handler, and a profile opened from a row returns its
 * follow state through onActivityResult.
 */
package com.nortebex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelin.opp.im.utils.ContantsUtil;
import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.utils.HttpServiceUtil;
import com.zenlelin.opp.im.utils.JsonResult;
import com.zenlelin.opp.im.utils.PageResult;
import com.google.gson.reflect.TypeToken;
import com.nortebex.R;
import com.nortebex.common.BaseActivity;
import com.nortebex.http.AjaxCallBack;
import com.nortebex.http.AjaxParams;
import com.nortebex.http.FinalHttp;
import com.nortebex.http.entryhandler.HttpResult;
import com.nortebex.model.PopuModel;
import com.nortebex.model.TeacherModel;
import com.nortebex.ui.home.PopuAdapter;
import com.nortebex.ui.mine.TeacherPersonActivity;
import com.nortebex.utils.PopuWinUtil;
import com.nortebex.utils.SPHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own row-click, scroll and Handler callback, so all list and popup events arrive in
 * this one object.
 */
public class TeacherActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		Handler.Callback {
	private RelativeLayout rlTitle;
	private ListView lv;
	private EditText etInput;
	private LinearLayout loading;
	private TextView tvSub, attentionTitle;
	private LinearLayout homeSearch;

	private TeacherAdapter adapter;
	/**
	 * Handed to TeacherAdapter by reference: the adapter reads rows from it and, in followed mode,
	 * removes rows from it, so both must keep the same instance.
	 */
	private List<TeacherModel> list = new ArrayList<TeacherModel>();
	private PopupWindow pwSubject;
	private SPHelper sp;
	/**
	 * True while the subject popup is open; handleMessage clears it when a what-0 message arrives
	 * with arg2 other than 1.
	 */
	private boolean isShowing;
	/**
	 * Set once paging is exhausted, by an empty page or by the list reaching totalCount; only a
	 * successful page-1 response resets it.
	 */
	private boolean isLast;
	/**
	 * Recomputed on every onScroll and read by onScrollStateChanged.
	 */
	boolean isBottom;
	/**
	 * True from sendRequest until either of its callbacks runs; while set, searches, scroll loads
	 * and subject picks are ignored.
	 */
	private boolean isRequest;
	/**
	 * Number of the last page asked for; raised before a scroll load and lowered again if that
	 * load fails.
	 */
	private int page = 1;
	private Handler handler;
	private PopuAdapter subjectAdapter;
	private List<PopuModel> subjectList = new ArrayList<PopuModel>();
	/**
	 * Index in subjectList currently marked selected; starts at 0, the "all subjects" entry.
	 */
	int subSelect;
	/**
	 * Filters of the last successful search, reused by scroll paging; null means the filter is not
	 * sent.
	 */
	private String key, subject;
	private String ATTENTION_TEACHER = "attention_teacher";// 更多界面跳转来的关注老师

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_activity);

		sp = SPHelper.make(getApplicationContext());

		// An entry's index becomes its id and the subject value sent to the server, so picking
		// index 2 sends subject "2"; index 0 means no subject filter.
		String[] subjects = { "全部科目", "美术", "音乐", "其他" };
		for (int i = 0; i < subjects.length; i++) {
			PopuModel model = new PopuModel();
			model.text = subjects[i];
			model.id = i + "";
			subjectList.add(model);
		}

		// handleMessage receives this Handler's messages, so the popup built from it can report
		// its events there.
		handler = new Handler(this);
		subjectAdapter = new PopuAdapter(this, subjectList, 0);
		pwSubject = PopuWinUtil.listPW(this, subjectAdapter, 0, handler);
		rlTitle = (RelativeLayout) findViewById(R.id.home_rl);
		etInput = (EditText) findViewById(R.id.home_et_search);
		loading = (LinearLayout) findViewById(R.id.base_in_loading);
		homeSearch = (LinearLayout) findViewById(R.id.home_search);
		attentionTitle = (TextView) findViewById(R.id.attention_teacher_title);

		tvSub = (TextView) findViewById(R.id.home_tv_subject);

		lv = (ListView) findViewById(R.id.common_lv);

		findViewById(R.id.teacher_tv_back).setOnClickListener(this);

		String teacherType = getIntent().getStringExtra("teacher");
		if (CheckUtil.checkEquels(teacherType, ATTENTION_TEACHER)) {// 关注老师
			attentionTitle.setVisibility(View.VISIBLE);
			// Adapter type 0 drops a row from the list when that teacher is unfollowed; type 1
			// only flips the row's button.
			adapter = new TeacherAdapter(this, list, 0);
			lv.setAdapter(adapter);
			getAttentionTeacher();
		} else {// 发现老师
			homeSearch.setVisibility(View.VISIBLE);
			adapter = new TeacherAdapter(this, list, 1);
			lv.setAdapter(adapter);
			findViewById(R.id.home_tv_search).setOnClickListener(this);
			findViewById(R.id.teacher_subject).setOnClickListener(this);

			// First discovery load: page 1 with key and subject both still null, so neither a
			// keyword nor a subject is sent.
			sendRequest(0, 1, key, subject);

			// Row clicks and scroll paging are wired only in discovery mode, so the followed list
			// neither opens profiles nor loads more pages.
			lv.setOnItemClickListener(this);
			lv.setOnScrollListener(this);
		}
	}

	/**
	 * Sends one request with no parameters and appends the returned rows to the list without
	 * clearing it first; there is no paging in this mode.
	 */
	private void getAttentionTeacher() {
		showLoading();
		HttpServiceUtil.request(ContantsUtil.HOST + "/api/user/myTeacher",
				"post", null, new HttpServiceUtil.CallBack() {
					@Override
					public void callback(JsonResult result) {
						dismissLoading();
						if (CheckUtil.checkStatusOk(result.status)) {
							PageResult<TeacherModel> pm = result
									.get(new TypeToken<PageResult<TeacherModel>>() {
									});
							list.addAll(pm.list);
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_tv_search: // 搜索
			System.out.println(".................");
			String input = etInput.getText().toString().trim();
			if ("".equals(input)) {
				Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
				return;
			}
			// While a request is pending the tap is dropped without a message; otherwise the
			// search restarts at page 1 and keeps the current subject filter.
			if (!isRequest) {
				sendRequest(0, 1, input, subject);
			}
			break;
		case R.id.teacher_tv_back: // 返回
			doFinish();
			break;
		case R.id.teacher_subject: // 选中科目
			// A tap while the popup is open only closes it, and isShowing is cleared later when
			// handleMessage gets the dismissal; the early return also skips super.onClick.
			if (isShowing) {
				pwSubject.dismiss();
				return;
			}
			isShowing = true;
			pwSubject.showAsDropDown(rlTitle);
			break;
		}
		super.onClick(v);
	}

	/**
	 * 请求数据
	 * 
	 * @param which
	 *            请求类型
	 * @param page_num
	 *            页数
	 * @param keystr
	 *            检索关键字
	 * @param substr
	 *            检索科目
	 */
	public void sendRequest(int which, int page_num, String keystr,
			String substr) {

		// Set before posting and cleared in both onSuccess and onFailure, so exactly one discovery
		// request is in flight at a time.
		isRequest = true;
		loading.setVisibility(View.VISIBLE);

		AjaxParams params = new AjaxParams();
		String url = null;
		switch (which) {
		case 0://老师搜索
			// A null argument leaves its parameter out, which is how "no filter" is expressed.
			if (keystr != null)
				params.put("keywork", keystr);
			if (substr != null)
				params.put("subject", "" + substr);
			// Coordinates are sent only after a latitude has been stored in SPHelper.
			if (sp.getStringData("latitude", null) != null) {
				params.put("lat", sp.getStringData("latitude", "23.127191"));
				params.put("lng", sp.getStringData("longitude", "113.355747"));
			}
			params.put("page", "" + page_num);
			params.put("pagesize", "10");
			params.put("userno", HttpServiceUtil.userno);

			url = ContantsUtil.HOST + "/api/user/listTeacher";

			break;
		}

		// The trailing which is handed to post and comes back as t.which in onSuccess and as which
		// in onFailure, which both branch on it.
		FinalHttp.fp.post(url, params,
				new AjaxCallBack<HttpResult>() {
					@Override
					public void onSuccess(HttpResult t) {
						System.out.println("HttpResult------------------->"
								+ t.baseJson);
						isRequest = false;
						loading.setVisibility(View.GONE);
						JsonResult result = JsonResult.fromString(t.baseJson);

						if (CheckUtil.checkStatusOk(result.status)) {
							PageResult<TeacherModel> pm = result
									.get(new TypeToken<PageResult<TeacherModel>>() {
									});
							// The keyword and subject are committed only here, on success, so
							// later scroll pages repeat the filters of the search that actually
							// loaded.
							if (t.which == 0) {// 用户搜索
								key = keystr;
								subject = substr;

								// A page-1 response replaces the list. With totalCount 25, pages
								// 1, 2 and 3 bring the list to 10, 20 and 25 rows, and the third
								// sets isLast because 25 >= 25.
								if (page_num == 1) {
									page = 1;
									isLast = false;
									list.clear();
								}
								// An empty page ends paging even if fewer than totalCount rows
								// were received.
								if (pm.list.size() == 0) {
									isLast = true;
								} else {
									list.addAll(pm.list);
									if (list.size() >= pm.totalCount)
										isLast = true;
								}
								adapter.notifyDataSetChanged();
							}
						} else {
							// Undoes the page++ from onScrollStateChanged; a page-1 search
							// raised nothing.
							if (t.which == 0 && page_num > 1)
								page--;
							Toast.makeText(TeacherActivity.this, result.message,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int which, Throwable throwable) {
						isRequest = false;
						loading.setVisibility(View.GONE);
						dismissLoading();
						// Same rollback as in onSuccess, so the page that failed is asked for
						// again on the next scroll.
						if (which == 0 && page_num > 1)
							page--;
						Toast.makeText(TeacherActivity.this, "网络有误",
								Toast.LENGTH_SHORT).show();
					}
				}, which);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, TeacherPersonActivity.class);
		intent.putExtra("identity", list.get(position).identity_id);
		intent.putExtra("userno", list.get(position).userno);
		// The position is sent out and read back in onActivityResult to find the row whose follow
		// state may have changed.
		intent.putExtra("position", position);
		intent.putExtra("isFocus", list.get(position).isFocus);
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. A missing position defaults to row 0, and a missing isFocus
		// defaults to the row's current value, which leaves the row unchanged.
		switch (resultCode) {
		case RESULT_OK:
			// 同步关注状态
			int position = data.getIntExtra("position", 0);

			boolean isFocus = data.getBooleanExtra("isFocus",
					list.get(position).isFocus);

			// The adapter is redrawn only when the state actually changed.
			if (list.get(position).isFocus != isFocus) {
				list.get(position).isFocus = isFocus;
				adapter.notifyDataSetChanged();
			}

			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True once the last item is on screen: first index 5 with 6 visible gives 11, which meets
		// a total of 11.
		isBottom = (firstVisibleItem + visibleItemCount >= totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Runs on every scroll state change, whatever scrollState is; the three flags keep it from
		// sending a duplicate or needless request.
		if (isBottom && !isLast && !isRequest) {
			page++;

			String teacherType = getIntent().getStringExtra("teacher");
			if (!CheckUtil.checkEquels(teacherType, ATTENTION_TEACHER)) {// 发现老师
				sendRequest(0, page, key, subject);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case 0:
			// arg2 1 is a pick whose index is arg1; any other what-0 message is taken as the popup
			// closing.
			if (msg.arg2 == 1) {
				// A subject picked while another request is pending is dropped, as a search is.
				if (isRequest)
					break;
				// Moves the selection mark from the old entry to the new one so the popup shows a
				// single checked subject.
				subjectList.get(subSelect).select = false;
				subjectList.get(msg.arg1).select = true;
				subSelect = msg.arg1;

				String sub = "" + msg.arg1;
				System.out.println("subject->" + sub);
				subjectAdapter.notifyDataSetChanged();
				// "All subjects" also clears the keyword. subject keeps the last search's value
				// until a successful response commits the new one.
				if (msg.arg1 == 0) {
					tvSub.setText("科目");
					sendRequest(0, 1, null, null);
					break;
				}

				tvSub.setText(subjectList.get(msg.arg1).text);
				// Keeps the current keyword and sends the picked index as the subject, restarting
				// at page 1.
				sendRequest(0, 1, key, sub);

			} else {
				isShowing = false;
			}
			break;
		}

		// Returning false lets the Handler's own handleMessage run as well, which does nothing on
		// a plain Handler.
		return false;
	}

}
