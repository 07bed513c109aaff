/*
 * Lets a ScrollView nested in another scrolling parent give up a vertical drag once it can scroll
 * no further that way. Interception and touch handling both compare the current Y with the DOWN Y.
 * Moving up at the bottom or down at the top returns false, so the event is not consumed here;
 * otherwise ScrollView handles it as usual.
 */
package com.priberix.garouter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class InnerScrollView extends ScrollView {
	
	public InnerScrollView(Context context) {
		super(context);
	}
	
	
	public InnerScrollView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			fDownY = ev.getY();
		}else{
			// A finger moving up scrolls toward the bottom, which is already reached.
			if(ev.getY() < fDownY && isBottom()){
				return false;
			}
			
			if(ev.getY() > fDownY && isTop()){
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev){
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			fDownY = ev.getY();
		}else{
			if(ev.getY() < fDownY && isBottom()){
				return false;
			}
			
			if(ev.getY() > fDownY && isTop()){
				return false;
			}
		}
		return super.onTouchEvent(ev);
	}
	
	
	
	private float fDownY;
	
	
	
	
	
	/**
	 * 判断是否滚动到底部
	 * @return
	 */
	public boolean isBottom(){
		// Zero when the last child's bottom meets the viewport: bottom 1500, height 600 and
		// scrollY 900 give 0.
		View view = getChildAt(getChildCount() - 1);
		int d = view.getBottom();
		d -= (getHeight() + getScrollY());
		
		if(d == 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 判断是否滚动到顶部
	 * @return
	 */
	public boolean isTop(){
		if(getScrollY() == 0){
			return true;
		}else{
			return false;
		}
	}
	
}
