/*
 * Plays a short scale pulse on a view, scaling it about its centre through a list of keyframe
 * factors via KeyframeAnimation. The start is posted to the UI thread after a random delay, so
 * views animated together pulse out of step. Each static helper builds a fresh instance per call.
 */
package com.priberix.garouter.animation;

import android.view.View;

import com.priberix.gacommon.base.ThreadUtils;

import java.util.Random;

/**
 *	气泡动画
 */

public class BubbleAnimation {

	/**
	 * These scale factors are spread evenly over the duration; fewer than two makes setKeyframes
	 * throw inside animateView.
	 */
	private float[] keyframes;
	/**
	 * Exclusive upper bound, in milliseconds, for the random start delay; zero or a negative value
	 * starts at once.
	 */
	private int nextRandom = 500;
	private boolean fillAfter = false;
	private long beginTime = System.currentTimeMillis();
	private long duration = 1200;

	public BubbleAnimation() {
		keyframes = new float[] {
				1.0f, 1.2f, 0.8f,
				1.1f, 0.9f, 1.0f
		};
	}

	public void setNextRandom(int nextRandom) {
		this.nextRandom = nextRandom;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setFillAfter(boolean fillAfter) {
		this.fillAfter = fillAfter;
	}

	public void animateView(final View view) {
		if(view==null)
			return;
		KeyframeAnimation ani = new KeyframeAnimation() {

			@Override
			protected void applyKeyframe(float interpolatedTime, float ts) {
				// The pivot is reset on every frame so the scaling stays centred even if the view
				// is resized mid-animation.
				view.setPivotX(view.getWidth()/2);
				view.setPivotY(view.getHeight()/2);
				view.setScaleX(ts);
				view.setScaleY(ts);
			}

		};
		ani.setKeyframes(keyframes);
		ani.setDuration(duration);
		ani.setFillAfter(fillAfter);
		// 随机延迟启动
		long delay = nextRandom<=0?0:new Random().nextInt(nextRandom);
		// The delay falls in [0, nextRandom), so the default of 500 gives 0 to 499 ms.
		ThreadUtils.postOnUIThread(new Runnable() {

			@Override
			public void run() {
				view.startAnimation(ani);
			}

		}, delay);
	}

	public void setKeyframes(float[] keyframes) {
		this.keyframes = keyframes;
	}
	
	/**
	 * 气泡播放
	 */
	public static void animate(View view) {
		BubbleAnimation ba = new BubbleAnimation();
		// nextInt()%500 can be negative, so the stored begin time falls within 499 ms either side
		// of now.
		ba.setBeginTime(System.currentTimeMillis()+new Random().nextInt()%500);
		ba.animateView(view);
	}
	
	/**
	 * 自定义渐变播放
	 */
	public static void animate(View view, float[] scale) {
		BubbleAnimation ba = new BubbleAnimation();
		// A null array or one with fewer than two entries makes animateView throw a
		// RuntimeException.
		ba.setKeyframes(scale);
		ba.setBeginTime(System.currentTimeMillis()+new Random().nextInt()%500);
		ba.animateView(view);
	}
}
