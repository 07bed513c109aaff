/*
 * Lays its children side by side, each as wide and tall as the view, and shifts them all by one
 * shared horizontal offset so a drag moves between pages. While the finger is down, touch events
 * set the offset directly; on release, the velocity picks a page boundary and flyTo animates there
 * with constant deceleration, calling setOffsetX every frame. setOffsetX is the one place that
 * re-lays the children, recomputes the page index and notifies the listener, so layout, page
 * changes and callbacks stay in step. Interception takes mostly horizontal drags away from
 * scrolling children.
 */
package com.priberix.garouter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class DMViewPager extends FrameLayout{
	/**
	 * 滑动监听器
	 */
	public interface DMViewPageListener {
		public void onPageChangeTo(int page);
		public void onOffsetXChangeTo(int offsetX);
	}
	
	/**
	 * Optional; while null, page and offset changes are simply not reported.
	 */
	private DMViewPageListener listener;
	public void setViewPagerListener(DMViewPageListener listener){
		this.listener = listener;
	}
	
	/**
	 * One tracker serves every gesture and is cleared after each release, so the velocity reflects
	 * only the current drag.
	 */
	private VelocityTracker vTracker = VelocityTracker.obtain();
	
	public DMViewPager(Context context) {
		super(context);
		initSelf();
	}
	
	public DMViewPager(Context context, AttributeSet as) {
		super(context, as);
		initSelf();
	}
	
	/**
	 * 是否正在被按住
	 */
	private boolean 	touching = false;
	
	/**
	 * 是否回弹，默认不允许回弹
	 */
	private boolean 	enableBounces = false;// default no bouncing
	
	private void initSelf(){
	}
	
	/**
	 * 当前页
	 */
	private int currentPage = 0;
	
	/**
	 * Offsets are zero or negative: 0 shows page 0 and -width shows page 1. Without bounces the
	 * value is clamped to [getMinPageOffset(), 0]; with three children 400 wide that range is
	 * [-800, 0], so -900 becomes -800 and 50 becomes 0.
	 */
	public void setOffsetX(float offsetX) {
		if(!enableBounces){
			float minOffsetX = getMinPageOffset();
			if (offsetX < minOffsetX) {
				offsetX = minOffsetX;
			}
			if (offsetX > 0) {
				offsetX = 0;
			}
		}
		
		this.offsetX = offsetX;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int w = getWidth();
			int h = getHeight();
			// Child i sits at i*w + offset; with w 400 and offset -500, child 1 spans -100 to 300.
			int l = (int) (i*w + offsetX);
			int t = 0;
			int r = l + w;
			int b = t + h;
			child.layout(l, t, r, b);
		}
		
		// onPageChangeTo fires only when the truncated page index changes, while onOffsetXChangeTo
		// fires on every call.
		int tempPage = culCurrentPage(); 
		if(tempPage != currentPage){
			currentPage = tempPage;
			if(listener != null){
				listener.onPageChangeTo(currentPage);
			}
		}
		
		if(listener != null){
			listener.onOffsetXChangeTo((int)this.offsetX);
		}
	}

	/**
	 * 按下时候的偏移
	 */
	private float 		touchDownOffsetX;
	
	/**
	 * 按下时候的触摸X坐标
	 */
	private float 		touchDownPointX;
	
	/**
	 * 按下时候的触摸Y坐标
	 */
	private float 		touchDownPointY;
	
	/**
	 * X方向偏移
	 */
	private float 		offsetX;
	
	/**
	 * 是否接收手势事件
	 */
	private boolean enableGesture = true;
	public void setEnableGesture(boolean enableGesture){
		this.enableGesture = enableGesture;
	}
	public boolean isEnableGesture(){
		return this.enableGesture;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(!enableGesture){
			return false;
		}
		// The event is recorded before its action may be rewritten below, so the velocity covers
		// the whole gesture.
		vTracker.addMovement(ev);
		
		// 获取从一次按下到松开的总距离,抛出此过程的手势速度,即x轴方向多少像素每秒
		if(!touching && ev.getAction()==MotionEvent.ACTION_MOVE){
			// A MOVE with no DOWN seen here, as after onInterceptTouchEvent takes over
			// mid-gesture, is treated as a DOWN so the drag starts from this point without a jump.
			ev.setAction(MotionEvent.ACTION_DOWN);
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touching = true;
		}
		else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			touching = false;
		}
		
		// 按下
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Stops a running flyTo so the animation does not fight the finger.
			this.clearAnimation(); // 清除动画
			touchDownPointX = ev.getX();
			touchDownPointY = ev.getY();
			touchDownOffsetX = offsetX;
		}
		// 移动
		else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float moveX = ev.getX();
			float distanceX = moveX - touchDownPointX;
			// The pages follow the finger exactly, relative to where they were at the DOWN.
			float toOffsetX = touchDownOffsetX + distanceX;
			setOffsetX(toOffsetX);
		}
		// 抬起
		else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			vTracker.computeCurrentVelocity(1000); // 每秒像素
			float v = vTracker.getXVelocity(); // 获取x轴方向上的手势速度，即：每秒滑多少像素

			// leftFling is a leftward speed above 512 dp/s and stepFling any speed below 512 dp/s.
			// lessWeight means under half of the next page has been dragged in: width 400 and
			// offset -520 give 120 < 200.
			float width = getWidth();
			
			// 是否是快速向右滑动
			boolean leftFling = v < DMViewUtil.dip2px(-512);

			// 是否是抖动
			boolean stepFling = Math.abs(v) < DMViewUtil.dip2px(512);

			// 是否占比少
			boolean lessWeight = -offsetX % width < width / 2;
			
			// 超半左移
			boolean overHalfLeft = !lessWeight;
			
			
			// 计算初始速度，正表示向右，负表示向左
			if (v == 0) {
				// A zero speed gets a unit sign so flyTo has a direction; flyTo replaces it if it
				// points the wrong way.
				if (lessWeight) {
					v = -1;
				}
				else {
					v = 1;
				}
			}
			
			float toX;
			// Goes to the next page after a fast leftward fling or a slow release past halfway;
			// otherwise it settles on the truncated current page. With offset -520 and width 400,
			// that is page 1 at -400, or page 2 at -800.
			if(leftFling || (stepFling && overHalfLeft)){
				toX = this.getPageOffset(culCurrentPage() + 1);
			}else{
				toX = this.getPageOffset(culCurrentPage());
			}
			
			if (toX > 0) {
				toX = 0;
			}
			
			// The clamp keeps a next-page target from passing the last child.
			float minX = getMinPageOffset();
			if (toX < minX) {
				toX = minX;
			}
			
			
			if (toX < offsetX) {
			}
			else{
			}
			
			flyTo(v, toX);// 属性动画
			vTracker.clear();
		}
		
		return true;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Children are placed from the current offset, so a layout pass keeps the scroll position.
		int w = right - left;
		int h = bottom - top;
		int x = (int) offsetX;

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + w, h);
			x += w;
		}
	}
	

	public int getPageOffset(int page){
		return -page * getWidth();
	}
	
	/**
	 * 最小偏移量
	 * @return
	 */
	private int getMinPageOffset() {
		int count = getChildCount();
		if(count == 0){
			return 0;
		}
		
		// Three children 400 wide give -800, the offset that shows the last child.
		return -(count - 1) * getWidth();
	}
	
	/**
	 * 根据一个初始速度飞到某个x坐标
	 * @param initV
	 * @param destX
	 */
	private void flyTo(double initV, float destX) {
		// Forces the speed's sign to match the direction of travel, and turns zero into a unit
		// speed.
		if(((destX < offsetX) != (initV < 0)) || (initV == 0)){
			if(destX < offsetX){
				initV = -1;
			} else{
				initV = 1;
			}
		}
		
		this.clearAnimation();
		
		final double fromOffsetX = offsetX;
		double l = destX - fromOffsetX;
		if(l == 0){
			return;
		}
		
		// 调整时间
		double maxT = 0.6;
		// 2l/0.6 is the starting speed that, decelerating evenly, stops after l in exactly 0.6 s.
		// Slower starts are raised to it, so no move lasts longer than 0.6 s; faster flings keep
		// their speed and finish sooner.
		double maxV = l * 2 / maxT;
		if(Math.abs(maxV) > Math.abs(initV)){
			initV = initV > 0 ? Math.abs(maxV) : -Math.abs(maxV);
		}
		
		final double v = initV;
		// Even deceleration that stops exactly at l. With l = -300 and v = -1000: a = 1666.7, t =
		// 0.6 s.
		final double a = (-v * v) / (2 * l); // 计算加速度，减速运动反使用此公式
		final double t = -v / a;	// 计算运动时间
		
		Animation fly = new Animation() {
			protected void applyTransformation(float interpolatedTime, Transformation t2) {
				// Maps interpolatedTime 0..1 onto 0..t; at tt = t, s equals l.
				double tt = interpolatedTime * t; // 当前时间点
				double s = v * tt + a * tt * tt / 2;
				
				setOffsetX((int) (fromOffsetX + s));
			}
		};
		fly.setDuration((long) (t * 1000));
		this.startAnimation(fly);
	}
	
	/**
	 * Starts at speed 0, so flyTo picks the direction and the 0.6 s timing. The page number is not
	 * clamped here.
	 */
	public void changePageTo(int page) {
		float toX = getPageOffset(page);
		this.flyTo(0, toX);
	}
	
	public int getCurrentPage() {
		return currentPage;
	}
	
	/**
	 * 当前page
	 * @return
	 */
	public int culCurrentPage(){
		if(getWidth() == 0){
			return 0;
		}
		// Truncates: offset -520 with width 400 gives 1.3, so page 1.
		return (int) (-offsetX / getWidth());
	}
	
	
	
	//解决与listview、scrollview等的冲突
	private float iDownX,iDownY;
	   
	/**
	 * Takes over only when the movement since DOWN passes the touch slop and is more horizontal
	 * than vertical. Ties, taps and vertical drags stay with the children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		if(!enableGesture){
			return false;
		}
		// A DOWN is never intercepted, so children always receive it and taps reach them.
		if(ev.getAction()==MotionEvent.ACTION_DOWN) {   
			iDownX = ev.getX(); 
			iDownY = ev.getY();   
		} else {
			if (Math.abs(iDownX - ev.getX())>Math.abs(iDownY - ev.getY())
					&& Math.abs(iDownX - ev.getX())>ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	} 
}
