/*
 * Shows a title-less vertical list of tappable rows whose labels come from MapModel entries that a
 * subclass supplies. The constructor asks initData to fill an empty list and then creates one
 * padded row per entry, in list order. Tapping a row dismisses the dialog and passes the row index
 * and that entry's key to the CallBack, if one is set.
 */
package com.zenlelin.opp.im.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表对话框：子类在 initData 中添加菜单项，点击后关闭并回调 (位置, key)
 */
public abstract class BaseListDialog extends Dialog {
    private CallBack call;

    public BaseListDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        List<MapModel> data = new ArrayList<MapModel>();
        // initData runs inside this constructor, before the subclass's own field initializers and
        // constructor body, so it must not rely on subclass fields; an empty list gives an empty
        // dialog.
        initData(data);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < data.size(); i++) {
            // Copying into finals gives each click listener its own index and entry.
            final int position = i;
            final MapModel model = data.get(i);
            TextView item = new TextView(context);
            item.setText(model.value);
            item.setTextSize(16);
            item.setPadding(pad, pad, pad, pad);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (call != null)
                        call.callBack(position, model.key);
                }
            });
            layout.addView(item);
        }
        setContentView(layout);
    }

    protected abstract void initData(List<MapModel> data);

    public void setCall(CallBack call) {
        this.call = call;
    }

    public interface CallBack {
        void callBack(int position, String key);
    }
}
