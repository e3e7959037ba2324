/*
 * Fills the list dialog with a single entry whose label is the delete-this-chat text, so a choice
 * is identified by the key delete.
 */
package com.zenlelin.opp.im.activity.msg;

import android.content.Context;

import com.zenlelin.opp.im.dialog.BaseListDialog;
import com.zenlelin.opp.im.dialog.MapModel;

import java.util.List;

/**
 * 聊天列表长按菜单：删除该聊天
 */
public class ThreadDialog extends BaseListDialog {

	public ThreadDialog(Context context) {
		super(context);
	}

	@Override
	protected void initData(List<MapModel> data) {
		MapModel model = new MapModel();
		model.key = "delete";
		model.value = "删除该聊天";
		data.add(model);
	}
}
