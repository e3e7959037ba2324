/*
 * Pop-up menu window that wraps its content, built once from MapModel entries that a subclass adds
 * in initData. Each entry becomes a grey text row. Tapping a row dismisses the window and passes
 * that entry's key and label to the CallBack, if one is set. The white background, together with
 * the focusable and outside-touchable settings, lets a tap outside close the window.
 */
package com.zenlelin.opp.im.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉菜单：子类在 initData 中添加菜单项，点击后关闭并回调 (key, value)
 */
public abstract class PopDialog extends PopupWindow {
    private CallBack callBack;

    public PopDialog(Context context) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        List<MapModel> data = new ArrayList<MapModel>();
        // initData is called from this constructor before the subclass's fields are initialized,
        // so it must only fill the given list.
        initData(data);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (final MapModel model : data) {
            TextView item = new TextView(context);
            item.setText(model.value);
            item.setTextSize(16);
            item.setTextColor(0xFF666666);
            // Horizontal padding is twice the vertical: at density 2.0, pad is 24px, so rows get
            // 48px left and right and 24px top and bottom.
            item.setPadding(pad * 2, pad, pad * 2, pad);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (callBack != null)
                        callBack.callBack(model.key, model.value);
                }
            });
            layout.addView(item);
        }
        setContentView(layout);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    protected abstract void initData(List<MapModel> data);

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void callBack(String key, String value);
    }
}
