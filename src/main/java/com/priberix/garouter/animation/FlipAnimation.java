/*
 * Slides cell views vertically into place as the cell position moves forward. Each call compares
 * the position with the last one stored. A move backward only records the new direction and
 * position. Any other move, when animate is true, starts a shared translation from a 50 dp offset
 * back to the views' own places.
 */
package com.priberix.garouter.animation;

import android.view.View;
import android.view.animation.TranslateAnimation;

import com.priberix.garouter.view.DMViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *	翻页动画，上划、下划
 */

public class FlipAnimation {

	/**
	 * Field initializers run before the constructor body, so the duration passed here always
	 * replaces 600.
	 */
	public FlipAnimation(long duration) {
		this.duration = duration;
	}
	private long duration = 600;
	private int lastCellPosition = 0;
	private boolean directionDown = true;
	
	public void animate(List<View> cellviews, int cellposition, boolean animate) {
		// Moving to a lower position records the direction and position and returns without
		// animating.
		if(cellposition < lastCellPosition) {	// 上拉
			directionDown = false;
			lastCellPosition = cellposition;
			return;
		} else if(cellposition > lastCellPosition) {
			directionDown = true;
		}
        // An unchanged position keeps the previous direction, so a repeat call just after a
        // backward move slides in from above.
        if(animate)	{// 颠倒的坐标
        	int ri = directionDown?1:-1;
        	float toY = ri*DMViewUtil.dip2px(50);
        	// The start offset is toY and the end is 0, so views begin 50 dp below when moving
        	// down. A single Animation instance is shared so all views move together.
        	TranslateAnimation ani = new TranslateAnimation(0, 0, toY, 0);
        	ani.setDuration(duration);
        	for(View view : cellviews) {
        		view.startAnimation(ani);
        	}
        }
		// The position is stored even when animate is false, so the next comparison uses it.
		lastCellPosition = cellposition;
	}
	
	public void animate(View cellview, int cellposition) {
		animate(cellview, cellposition, true);
	}
	public void animate(View cellview, int cellposition, boolean animate) {
		List<View> cellviews = new ArrayList<View>();
		cellviews.add(cellview);
		animate(cellviews, cellposition, animate);
	}

}
