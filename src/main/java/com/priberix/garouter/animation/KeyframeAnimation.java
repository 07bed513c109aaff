/*
 * Maps each animation time to one float by linear interpolation between key values at key times,
 * and passes it to subclasses through applyKeyframe. setKeyframes must run before the animation
 * starts; until then, applyTransformation does nothing.
 */
package com.priberix.garouter.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 
 *	关键帧动画，根据一组关键点中的属性如时间，尺寸，位点等来进行插值，并将其应用到一个视图对象上
 *	作用域包括从时间起点到时间终点范围内
 */

public abstract class KeyframeAnimation extends Animation {

	private float[] keyframes;	// 关键帧
	private float[] keytimes;	// 关键帧时间

	/**
	 * 设置关键帧，0~1范围内均等显示
	 */
	public void setKeyframes(float[] frames) {
		setKeyframes(null, frames);
	}
	
	/**
	 * With null times, three frames get the times 0, 0.5 and 1. Times must ascend and match the
	 * frames in length. Both fields are assigned before the length check, so a throwing call still
	 * replaces them.
	 */
	public void setKeyframes(float[] times, float[] frames) {
		if(frames==null || frames.length<2) {
			throw new RuntimeException("frames size should larger than 1");
		}
		keyframes = frames;
		if(times==null) {
			times = new float[frames.length];
			for(int i=0; i<frames.length; i++) {
				times[i] = i/(float)(frames.length-1);
			}
		}
		keytimes = times;
		if(keytimes.length!=keyframes.length) {
			throw new RuntimeException("times length should equals to frames length");
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if(keyframes==null || keytimes==null) {
			return;
		}
		// A linear scan finds the segment that holds the current time; a time before the first key
		// matches none, so no frame is applied.
		for(int i=0; i<keytimes.length; i++) {
			float bt = keytimes[i];	// 起始帧时间
			float bv = keyframes[i];	// 起始帧值
			float et, ev;
			// After the last key its value is held, so a last key at 1.0 is applied at time 1.0.
			if(i<keytimes.length-1) {
				et = keytimes[i+1];	// 结束帧时间
				ev = keyframes[i+1];	// 结束帧值
			} else {
				et = Float.MAX_VALUE;
				ev = keyframes[i];
			}
			if(interpolatedTime>=bt && interpolatedTime<et) {
				// With times 0, 0.5, 1 and frames 1.0, 1.2, 0.8, time 0.25 gives 1.0 + 0.2 × 0.25
				// / 0.5 = 1.1.
				float cv = bv + (ev-bv)*(interpolatedTime-bt)/(et-bt);
				applyKeyframe(interpolatedTime, cv);
				return;
			}
		}
	}
	/**
	 * 具体应用关键帧
	 * @param interpolatedTime 	当前时间值
	 * @param cv	当前值
	 */
	protected abstract void applyKeyframe(float interpolatedTime, float cv);
}
