/*
 * Scales a view up from 86% to a slight overshoot and settles it at full size, using
 * KeyframeAnimation about the view's centre. By default the animation lasts 1000 ms. Each static
 * helper builds a fresh instance per call.
 */
package com.priberix.garouter.animation;

import android.view.View;

/**
 *	生长动画，从小到大
 */

public class GrowAnimation {

	private float[] keyframes;
	private long duration = 1000;

	public GrowAnimation() {
		// Five values give key times 0, 0.25, 0.5, 0.75 and 1, so the 1.01 overshoot peaks at
		// three quarters of the run.
		keyframes = new float[] {
				0.86f, 0.92f, 0.98f, 1.01f, 1.0f
		};
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * view must not be null, since startAnimation is called on it directly.
	 */
	public void animateView(final View view) {
		KeyframeAnimation ani = new KeyframeAnimation() {

			@Override
			protected void applyKeyframe(float interpolatedTime, float ts) {
				view.setPivotX(view.getWidth()/2);
				view.setPivotY(view.getHeight()/2);
				view.setScaleX(ts);
				view.setScaleY(ts);
			}

		};
		ani.setKeyframes(keyframes);
		ani.setDuration(duration);
		view.startAnimation(ani);
	}

	public void setKeyframes(float[] keyframes) {
		this.keyframes = keyframes;
	}
	
	/**
	 * 默认生长动画
	 */
	public static void animate(View view) {
		GrowAnimation ba = new GrowAnimation();
		ba.animateView(view);
	}
	
	/**
	 * 自定义渐变播放
	 */
	public static void animate(View view, float[] scale) {
		GrowAnimation ba = new GrowAnimation();
		// The array needs at least two entries, or setKeyframes throws inside animateView.
		ba.setKeyframes(scale);
		ba.animateView(view);
	}
}
