/*
 * Turns taps on an ImageView into positions relative to the picture it draws. The constructor
 * builds a GestureDetector and installs itself as the view's touch listener, so every touch goes
 * through onTouch to the detector. A single tap that lands on the drawn picture is reported to the
 * listener; taps outside it, or with no listener or drawable, are ignored.
 */
package com.nortebex.view.photoview;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 图片点击检测：点在图片上时，把点击位置按图片宽高的比例（0~1）交给监听
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	/**
	 * Receives x and y as fractions of the drawn picture's width and height, each from 0 up to 1.
	 */
	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	private final ImageView imageView;
	private final GestureDetector detector;
	private OnPhotoTapListener photoTapListener;

	public PhotoViewAttacher(ImageView iv) {
		imageView = iv;
		detector = new GestureDetector(iv.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event keeps the rest of the gesture coming to onTouch; without
				// it no single tap would be recognised.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Drawable d = imageView.getDrawable();
				if (photoTapListener == null || d == null) {
					return false;
				}
				// 图片在控件中的显示区域
				RectF rect = new RectF(d.getBounds());
				// The drawable's bounds are mapped through the image matrix, which places the
				// picture in the content area, and then shifted by the padding, which the matrix
				// leaves out.
				imageView.getImageMatrix().mapRect(rect);
				rect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
				if (rect.width() <= 0 || rect.height() <= 0 || !rect.contains(e.getX(), e.getY())) {
					return false;
				}
				// Example: with the picture drawn from x 50 to 250, a tap at x 150 gives (150 -
				// 50) / 200 = 0.5.
				photoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(),
						(e.getY() - rect.top) / rect.height());
				return true;
			}
		});
		iv.setOnTouchListener(this);
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
