/*
 * Lists the user's messages, paged by timestamp. A fresh load sends timestamp 0 and clears the
 * list, and each reply's timestamp is sent with the next load-more request. The loading flag
 * separates that fresh load, which also shows the progress view, from a load-more, which appends.
 * Pull-to-refresh and load-more start disabled, and load-more is enabled only after a page of ten
 * or more items.
 */
package com.nortebex.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nortebex.config.Config;
import com.zenlelin.opp.im.activity.BasicActivity;
import com.zenlelin.opp.im.utils.CheckUtil;
import com.zenlelin.opp.im.utils.ContantsUtil;
import com.zenlelin.opp.im.utils.HttpServiceUtil;
import com.zenlelin.opp.im.utils.JsonResult;
import com.zenlelin.opp.im.widget.anotation.ViewInject;
import com.zenlelin.opp.im.widget.listview.PullRefListView;
import com.google.gson.reflect.TypeToken;
import com.nortebex.R;
import com.nortebex.dto.ListDto;
import com.nortebex.dto.MessageDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageCenterActivity extends BasicActivity implements View.OnClickListener {

	@ViewInject(id = R.id.back)
	private ImageButton backBtn;

	@ViewInject(id = R.id.list)
	private PullRefListView listView;

	@ViewInject(id = R.id.loading)
	private RelativeLayout progress;

	private MessageAdapter adapter;

	private List<MessageDto> datas;
	private long timestamp = 0;
	/**
	 * True means the next load replaces the list; onLoadMore sets it to false so the results are
	 * appended.
	 */
	private boolean loading = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		initActivity();
	}

	private void initActivity() {
		backBtn.setOnClickListener(this);
		datas = new ArrayList<MessageDto>();
		adapter = new MessageAdapter(context, datas);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(new PullRefListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Only sets the flag; a refresh sends no request.
				loading = true;
			}

			@Override
			public void onLoadMore() {
				loading = false;
				loadMessageCenter();
			}
		});
		loadMessageCenter();
	}

	private void loadMessageCenter() {
		if (loading) {
			timestamp = 0;
		}
		if (loading && progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("timestamp", timestamp);
		params.put("flag", 1);
		HttpServiceUtil.request(Config.newsPace + "/api/message/listMessage", "post", params,
				new HttpServiceUtil.CallBack() {
					@Override
					public void callback(JsonResult result) {
						if (loading && progress != null) {
							progress.setVisibility(View.GONE);
							// The list is cleared inside the callback, and only when the progress
							// view exists, so the old rows stay until the new page arrives.
							datas.clear();
						}
						if (CheckUtil.checkStatusOk(result.status)) {
							ListDto<MessageDto> tempData = result
									.get(new TypeToken<ListDto<MessageDto>>() {
									});
							// A page shorter than ten is treated as the last one; for example, 7
							// items disables further load-more.
							if (tempData.list.size() < 10) {
								listView.setPullLoadEnable(false);
							} else {
								listView.setPullLoadEnable(true);
							}
							ContantsUtil.UPDATE_MESSAGE = true;
							datas.addAll(tempData.list);
							adapter.notifyDataSetChanged();
							// The server's timestamp becomes the cursor for the next load-more.
							timestamp = tempData.timestamp;
						} else {
							Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

}
