/*
 * Flies a round snapshot of a source view in a straight line to a destination view, shrinking it
 * and fading it in then out, then bounces the destination. The flow matches DropBoxAnimation. A
 * container is chosen and an ImageView copy is added to it. Both centres are converted into
 * container coordinates, and a PathAnimation drives the copy for 600 ms. Its end listener removes
 * the copy and starts the spring.
 */
package com.priberix.garouter.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.priberix.garouter.navigator.GANavigator;

/**
 *	沿直线飞向目标的动画
 */

public class FlyDirectAnimation {
	
	public static void animate(View src, View dest) {
		FlyDirectAnimation db = new FlyDirectAnimation();
		// No container is passed, so getContainer finds one through the nearest GANavigator
		// ancestor.
		db.animateUpDropView(src, dest, null);
	}
	// 相对于容器
	public void animateUpDropView(View src, View dest, View container) {
		if(src==null || dest==null)
			return;
		// A container passed in is cast straight to ViewGroup; a null result means no animation.
		ViewGroup vg = container==null? getContainer(src) : (ViewGroup)container;
		if(vg==null)
			return;
		
		final ImageView targetView = copy(src);
		vg.addView(targetView, new ViewGroup.LayoutParams(src.getWidth(), src.getHeight()));
		
		Path path = new Path();
		// Centres are in parent coordinates, so each parent's screen offset converts them into the
		// container's.
		PointF srcPoint = convertPoint(vg, (View)src.getParent(), getCenter(src));
		PointF dstPoint = convertPoint(vg, (View)dest.getParent(), getCenter(dest));
		path.moveTo(srcPoint.x, srcPoint.y);
		// With a single line segment, the path length equals the distance between the two centres.
		path.lineTo(dstPoint.x, dstPoint.y);
		
		PathAnimation pa = new PathAnimation() {

			@Override
			public void applyAnimate(PointF point, float rate) {
				// 移动
				targetView.setX(point.x - targetView.getWidth()/2);
				targetView.setY(point.y - targetView.getHeight()/2);
				// 缩放
				targetView.setPivotX(targetView.getWidth()/2);
				targetView.setPivotY(targetView.getHeight()/2);
				// Scale falls linearly to 0 with no floor: 0.75 at rate 0.25, so the copy vanishes
				// on arrival.
				targetView.setScaleX(1-rate);
				targetView.setScaleY(1-rate);
				// 透明度
				float at = Math.abs(2*rate-1);
				targetView.setAlpha(1-at);
			}
			
		};
		pa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The copy is removed first, then the destination's bounce starts.
				vg.removeView(targetView);
				startBoxSpringAnimation(dest);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
		});
		pa.setInterpolator(new Interpolator() {

			@Override
			public float getInterpolation(float input) {
				float rate = 0.2f;
				// The exponent grows from 0.78 at the start to 2.1 at the end, so motion leads
				// input early, lags mid-way and still ends at 1.
				return (float)Math.pow(input, 1+(input-rate)*1.1);
			}
			
		});
		pa.setPath(path);
		pa.setDuration(600);
		targetView.startAnimation(pa);
	}

	// 从源拷贝到目标
	private ImageView copy(View view) {
		// A zero width or height makes Bitmap.createBitmap throw, so the source must be laid out.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Path clipPath = new Path();
		// The oval clip makes the snapshot round.
		clipPath.addOval(new RectF(0,0,view.getWidth(),view.getHeight()), Path.Direction.CCW);
		canvas.clipPath(clipPath);
		view.draw(canvas);
		ImageView iv = new ImageView(view.getContext());
		iv.setImageBitmap(bitmap);
		return iv;
	}
	
	/**
	 * Returns the parent of the first GANavigator found going upward, or null if the walk reaches
	 * a non-View parent.
	 */
	private ViewGroup getContainer(View view) {
		if(view==null)
			return null;
		if(view instanceof GANavigator) {
			return (ViewGroup)view.getParent();
		} else {
			return view.getParent() instanceof View ? getContainer((View)view.getParent()) : null;
		}
	}
	
	private PointF getCenter(View view) {
		return new PointF(getCenterX(view), getCenterY(view));
	}
	private float getCenterX(View view) {
		return view.getX() + view.getWidth()/2;
	}
	private float getCenterY(View view) {
		return view.getY() + view.getHeight()/2;
	}
	// 将源坐标转换成目标坐标
	private PointF convertPoint(View dstView, View srcView, PointF point) {
	    int[] l = new int[2];
	    srcView.getLocationOnScreen(l);
	    int x = l[0];
	    int y = l[1];
	    dstView.getLocationOnScreen(l);
	    int mx = l[0];
	    int my = l[1];

	    PointF np = new PointF();
	    // A point moves from srcView's frame to dstView's by adding the difference of their screen
	    // positions.
	    np.set(point.x + x - mx, point.y + y - my);
	    return np;
	}
	
	/**
	 * The factors overshoot and settle at 1.0 over 600 ms.
	 */
	private void startBoxSpringAnimation(View box) {
		KeyframeAnimation ani = new KeyframeAnimation() {

			@Override
			protected void applyKeyframe(float interpolatedTime, float ts) {
				box.setPivotX(box.getWidth()/2);
				box.setPivotY(box.getHeight()/2);
				box.setScaleX(ts);
				box.setScaleY(ts);
			}

		};
		ani.setKeyframes(new float[] {
				1.0f, 1.2f, 0.8f,
				1.1f, 0.9f, 1.0f
		});
		ani.setDuration(600);
		box.startAnimation(ani);
	}
}
