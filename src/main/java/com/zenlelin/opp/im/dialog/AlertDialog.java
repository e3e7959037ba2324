/*
 * Builds a dialog with no title in code: a message sits above a right-aligned row holding a cancel
 * text button and a confirm text button. Both buttons share one click handler. A caller attaches a
 * CallBack after construction, and any click dismisses the dialog before reporting confirm through
 * callBack() and the other button through cancel().
 */
package com.zenlelin.opp.im.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示对话框：显示消息，确定回调 callBack()，取消回调 cancel()
 */
public class AlertDialog extends Dialog implements View.OnClickListener {
    private CallBack callBack;
    private TextView sure;

    public AlertDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16dp to whole pixels for this screen; e.g. at density 2.0 the padding is 32px,
        // and the cast drops any fraction.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, 0);
        TextView msg = new TextView(context);
        msg.setText(message);
        msg.setTextSize(16);
        layout.addView(msg);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.RIGHT);
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        sure = new TextView(context);
        sure.setText("确定");
        for (TextView button : new TextView[] { cancel, sure }) {
            button.setTextSize(16);
            button.setPadding(pad, pad, pad, pad);
            button.setOnClickListener(this);
            buttons.addView(button);
        }
        layout.addView(buttons);
        setContentView(layout);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the dialog is already closing when the callback runs; with no
        // CallBack set, a click only closes it.
        dismiss();
        if (callBack == null)
            return;
        if (v == sure)
            callBack.callBack();
        else
            callBack.cancel();
    }

    public interface CallBack {
        void callBack();

        void cancel();
    }
}
