/*
 * Draws index symbols in equal-height slots down the view and turns a finger pressing or sliding
 * over it into the symbol under it. The touched slot is kept in choose, and onDraw paints that
 * slot in the highlight colour. A change of slot tells the listener and the optional bubble
 * TextView, then redraws. Lifting or cancelling clears the choice and hides the bubble.
 */
package com.zenlelin.opp.im.widget.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenlelin.opp.im.R;

/**
 * 通讯录右侧字母索引：↑（新朋友）、☆（我的圈子）、A-Z、#。
 * 按住或滑动时回调所在的字母，并在TextView中显示
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = {"↑", "☆", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * -1 means no slot is touched, so no symbol is highlighted.
     */
    private int choose = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight() / (float) LETTERS.length;
        // Text is 80% of a slot's height but never larger than 14sp, so a short view shrinks the
        // symbols instead of overlapping them.
        paint.setTextSize(Math.min(h * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(getResources().getColor(i == choose ? R.color.color_light_red : R.color.color_666666));
            // ascent is negative, so this baseline centres each glyph vertically in its slot.
            canvas.drawText(LETTERS[i], getWidth() / 2f, h * i + (h - paint.ascent() - paint.descent()) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
            invalidate();
            return true;
        }
        // Maps the height to a slot. With a 580 px view and 29 symbols, y = 45 gives 45 / 580 * 29
        // = 2.25, which truncates to 2, the "A".
        int c = (int) (event.getY() / getHeight() * LETTERS.length);
        // Reacts only when the slot changes, so sliding within one letter calls the listener once.
        // A position past the bottom gives an index out of range and is ignored, so the last
        // choice stays.
        if (c != choose && c >= 0 && c < LETTERS.length) {
            choose = c;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[c]);
            }
            if (textView != null) {
                textView.setText(LETTERS[c]);
                textView.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        // Returning true for every action keeps the move and up events of this gesture coming to
        // this view.
        return true;
    }
}
