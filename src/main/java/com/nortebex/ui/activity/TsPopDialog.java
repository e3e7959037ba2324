/*
 * Fills a PopDialog with two entries, the "teacher" key and then the "friends" key, each paired
 * with its display label.
 */
package com.nortebex.ui.activity;

import android.content.Context;

import com.zenlelin.opp.im.dialog.MapModel;
import com.zenlelin.opp.im.dialog.PopDialog;

import java.util.List;

public class TsPopDialog extends PopDialog {
	public TsPopDialog(Context context) {
		super(context);
	}
	@Override
	protected void initData(List<MapModel> data) {
		MapModel model = new MapModel();
		model.key="teacher";
		model.value="找老师";
		data.add(model);
		model = new MapModel();
		model.key="friends";
		model.value="找朋友";
		data.add(model);
	}
}
