/*
 * Draws a flat horizontal bar: a full-width background, a filled part whose width is the given
 * percentage of the view's width, and the percentage as centred text. setProgress stores the value
 * and invalidates, so onDraw repaints with it.
 */
package com.nortebex.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.nortebex.R;

/**
 * 上传进度条：灰色底、红色进度，中间显示百分比。progress取0~100
 */
public class ProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int progress;

	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height asks for 16dp and resolveSize lets an exact or smaller parent limit override it;
		// the width takes what the parent offers.
		int height = (int) (16 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(getResources().getColor(R.color.color_f0f0f0));
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(getResources().getColor(R.color.color_light_red));
		// Example: width 300 and progress 40 fill 300 * 40 / 100 = 120 pixels; the float divisor
		// keeps fractions.
		canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
		paint.setColor(getResources().getColor(R.color.color_666666));
		// Places the baseline so the text box is centred vertically; ascent is negative, so height
		// 48, ascent -34 and descent 9 give (48 + 34 - 9) / 2 = 36.5.
		canvas.drawText(progress + "%", getWidth() / 2f,
				(getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
