/*
 * Converts between dp and pixels using the display density of the context from
 * GANavigator.getInstance(), rounding to the nearest int.
 */
package com.priberix.garouter.view;

import com.priberix.garouter.navigator.GANavigator;

public class DMViewUtil {
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	
	public static int dip2px(float dipValue) {
		GANavigator navigator = GANavigator.getInstance();
		// With no instance, the density is taken as 1 and the value is only rounded.
		if(navigator == null){
			return Math.round(dipValue);
		}
		final float scale = navigator.getContext().getResources().getDisplayMetrics().density;
		
		return Math.round(dipValue * scale);
	}
	
	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	
	public static int px2dip(float pxValue) {
		GANavigator navigator = GANavigator.getInstance();
		if(navigator == null){
			return Math.round(pxValue);
		}
		final float scale = navigator.getContext().getResources().getDisplayMetrics().density;
		
		return Math.round(pxValue / scale);
	}
}
