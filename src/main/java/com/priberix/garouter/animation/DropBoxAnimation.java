/*
 * Flies a round snapshot of a source view along a curve into a destination view, then bounces the
 * destination. The container is either the one passed in or the parent of the nearest GANavigator
 * ancestor. An ImageView copy is added to it, and both view centres are converted into its
 * coordinates. A two-curve path is built, and a PathAnimation moves and shrinks the copy along it.
 * When the run ends, the copy is removed and startBoxSpringAnimation runs on the destination.
 */
package com.priberix.garouter.animation;

import android.content.Context;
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
 *	扔到小盒子的动画
 */
public class DropBoxAnimation {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values: at density 2, 50 dp gives 100.5 and
		// then 100 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static void animate(View src, View dest) {
		animate(src, dest, null);
	}
	
	/**
	 * 由容器调用
	 */
	public static void animate(View src, View dest, View container) {
		DropBoxAnimation db = new DropBoxAnimation();
		db.animateDropView(src, dest, container);
	}
	// 相对于容器
	public void animateDropView(View src, View dest, View container) {
		if(src==null || dest==null)
			return;
		// A container passed in is cast straight to ViewGroup, so it must be one.
		ViewGroup vg = container==null? getContainer(src) : (ViewGroup)container;
		if(vg==null)
			return;
		
		final ImageView targetView = copy(src);
		vg.addView(targetView, new ViewGroup.LayoutParams(src.getWidth(), src.getHeight()));
		targetView.setAlpha(0.8f);
		
		Path path = new Path();
		// getCenter works in parent coordinates, so each view's parent supplies the screen offset
		// for conversion.
		PointF srcPoint = convertPoint(vg, (View)src.getParent(), getCenter(src));
		PointF dstPoint = convertPoint(vg, (View)dest.getParent(), getCenter(dest));
	    PointF cp = new PointF();
	    // When moving downward, the control point sits a quarter of the way along and 50 dp above
	    // the source; otherwise it sits a quarter back from the destination and 30 dp above it.
	    // For example, with source (100,100), destination (300,400) and density 1, the control
	    // point is (150,50).
	    if(srcPoint.y < dstPoint.y) {
	    	cp.set(srcPoint.x + (dstPoint.x-srcPoint.x)/4, srcPoint.y - dip2px(src.getContext(), 50));
	    } else {
	    	cp.set(dstPoint.x - (dstPoint.x-srcPoint.x)/4, dstPoint.y - dip2px(src.getContext(), 30));
	    }
	    
		path.moveTo(srcPoint.x, srcPoint.y);
		// The first curve leaves the source straight up toward (src.x, cp.y+t); in the example, t
		// is 25, giving the control (100,75).
		float t = (srcPoint.y-cp.y)/2;
		path.quadTo(srcPoint.x, cp.y+t, cp.x, cp.y);
		// This x lies 3/5 of the way back from the destination toward cp, giving 210 in the
		// example, so the copy arcs over and drops in.
		path.quadTo(dstPoint.x-3*(dstPoint.x-cp.x)/5, cp.y, dstPoint.x, dstPoint.y);
		// This is the smallest allowed scale, sized to about 10 dp: at density 2 with a 200 px
		// source, it is 20/200 = 0.1.
		final float toScale = (float)dip2px(src.getContext(), 10)/src.getWidth();
		PathAnimation pa = new PathAnimation() {

			@Override
			public void applyAnimate(PointF point, float rate) {
				// 移动
				targetView.setX(point.x - targetView.getWidth()/2);
				targetView.setY(point.y - targetView.getHeight()/2);
				// 缩放
				targetView.setPivotX(targetView.getWidth()/2);
				targetView.setPivotY(targetView.getHeight()/2);
				// Scale falls linearly from 1 with interpolated time but is floored at toScale, so
				// the copy never vanishes before it is removed.
				float v = 1-rate*1.0f;
				if(v<toScale)
					v = toScale;
				targetView.setScaleX(v);
				targetView.setScaleY(v);
			}
			
		};
		pa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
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
				// The exponent is below 1 before input 0.2, so early progress runs ahead of input.
				// It reaches 2.1 at input 1, so 0.5 maps to about 0.40, yet the curve still ends
				// exactly at 1.
				float rate = 0.2f;
				return (float)Math.pow(input, 1+(input-rate)*1.1);
			}
			
		});
		pa.setPath(path);
		pa.setDuration(520);
		targetView.startAnimation(pa);
	}

	// 从源拷贝到目标
	private ImageView copy(View view) {
		// The source must have a nonzero size, since Bitmap.createBitmap rejects zero dimensions.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Path clipPath = new Path();
		clipPath.addOval(new RectF(0,0,view.getWidth(),view.getHeight()), Path.Direction.CCW);
		// Clipping to the inscribed oval makes the copy round.
		canvas.clipPath(clipPath);
		view.draw(canvas);
		ImageView iv = new ImageView(view.getContext());
		iv.setImageBitmap(bitmap);
		return iv;
	}
	
	/**
	 * Walks up the parents to a GANavigator and returns that navigator's parent; it returns null
	 * when no navigator is found.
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
	    // With the parent at screen (0,200), the container at (0,100) and the point at (50,50),
	    // the result is (50,150).
	    np.set(point.x + x - mx, point.y + y - my);
	    return np;
	}
	
	/**
	 * The keyframes overshoot to 1.2, dip to 0.8 and settle at 1.0 over 600 ms.
	 */
	public static void startBoxSpringAnimation(View box) {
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
