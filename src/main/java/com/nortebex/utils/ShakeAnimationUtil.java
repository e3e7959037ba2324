/*
 * Plays a split-and-rejoin animation on two image views, then shows a progress bar and notifies a
 * listener. The top image moves up by half its height while the bottom one moves down by the same
 * amount, and each then moves the opposite way. When the bottom image's set ends, the loading bar
 * becomes visible and the shared static callback runs.
 */
package com.nortebex.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class ShakeAnimationUtil {

	public interface CallBacked {
		public void callBack();
	}

	/**
	 * Static and shared by all callers, so the last setCallBack wins. It must be set before an
	 * animation ends, because onAnimationEnd calls it without a null check.
	 */
	public static CallBacked callBack;

	public static void startAnimation(ImageView iv_top, ImageView iv_bottom,
			final ProgressBar loading) {
		AnimationSet animup = new AnimationSet(true);
		// Offsets are fractions of the view's own height; -0.5 moves up by half of it.
		TranslateAnimation mup0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				-0.5f);
		mup0.setDuration(800);
		TranslateAnimation mup1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f);
		mup1.setDuration(800);
		// The second move starts when the first ends, so each set runs 1600 ms in total.
		mup1.setStartOffset(800);
		animup.addAnimation(mup0);
		animup.addAnimation(mup1);
		iv_top.startAnimation(animup);

		AnimationSet animdn = new AnimationSet(true);
		TranslateAnimation mdn0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				0.5f);
		mdn0.setDuration(800);
		TranslateAnimation mdn1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				-0.5f);
		mdn1.setDuration(800);
		mdn1.setStartOffset(800);
		animdn.addAnimation(mdn0);
		animdn.addAnimation(mdn1);
		iv_bottom.startAnimation(animdn);
		// The listener goes only on the bottom set; both sets have the same length, so its end
		// marks the end of the whole effect.
		animdn.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				loading.setVisibility(View.VISIBLE);
				callBack.callBack();
			}
		});
	}

	public static void setCallBack(CallBacked callBack) {
		ShakeAnimationUtil.callBack = callBack;
	}

}
