/*
 * Moves a point along a Path by arc length as the animation runs. setPath measures the path once
 * with PathMeasure. On each frame, evaluate turns the interpolated time into a distance and a
 * position, and applyAnimate receives that point and the time. Without a path, the point passed on
 * is null.
 */
package com.priberix.garouter.animation;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 
 *	按照特定的路径来安排动画。
 */

public abstract class PathAnimation extends Animation {
	private Path path;
	private float totolLength;
	private PathMeasure pathMeasure;
	private float[] currentPosition = new float[2];
	
	/**
	 * 设置动画要按照的路径
	 */
	public void setPath(Path path) {
		this.path = path;
		if(path!=null) {
			// forceClosed is false, so the length covers only the drawn segments, with no closing
			// line back to the start.
			pathMeasure = new PathMeasure(path, false);
		} else {
			pathMeasure = null;
		}
		if(pathMeasure!=null) {
			totolLength = pathMeasure.getLength();
		} else {
			totolLength = 0;
		}
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// The rate passed on is the time after the interpolator, so a custom interpolator shapes
		// both the position and anything derived from rate.
		PointF pf = evaluate(interpolatedTime);
		applyAnimate(pf, interpolatedTime);
	}

	/**
	 *	获取路径上指定长度占总长度的位点
	 */
	public PointF evaluate(float v) {
		// With a 400 px path and v at 0.25, the point lies 100 px along.
		float length = totolLength*v;
		if(pathMeasure!=null) {			
			pathMeasure.getPosTan(length, currentPosition, null);
			// The buffer is reused between calls, but a new PointF is returned each time, so
			// callers may keep it.
			return new PointF(currentPosition[0], currentPosition[1]);
		} else {
			return null;
		}
	}
	
	/**
	 * 沿路径每次获得的位点，及路径总长的占比
	 * @param point 当前点
	 * @param rate	路径总长的占比，从0~1进入。
	 */
	abstract public void applyAnimate(PointF point, float rate);
}
