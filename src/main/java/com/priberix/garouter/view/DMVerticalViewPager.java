/*
 * Stacks its children vertically, each the full size of this view, and pages between them by
 * vertical drag. offsetY shifts the whole stack, so page n sits at offset -n·height. A drag moves
 * the offset directly; on release culCurrentPage picks a page and flyTo animates to it. The
 * listener hears intended pages, committed pages and every offset. currentPage is written on
 * release and by changePageTo, and it is read by onLayout and canScrollOver.
 */
package com.priberix.garouter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class DMVerticalViewPager extends FrameLayout {
    /**
     * onPageWillChangeTo receives culCurrentPage on every offset change, even when the page is
     * unchanged. onPageChangeTo fires only when currentPage changes, and onOffsetYChangeTo
     * receives the offset truncated to int.
     */
    public interface DMViewPageListener {
        void onPageWillChangeTo(int toPage);

        void onPageChangeTo(int toPage);

        void onOffsetYChangeTo(int offsetY);
    }

    private VelocityTracker vTracker = VelocityTracker.obtain();
    /**
     * offsetY is 0 on the first page and negative below it. touchDownOffsetY also sets the
     * rounding direction in culCurrentPage.
     */
    private float offsetY, touchDownPointX, touchDownPointY, touchDownOffsetY;
    private boolean touching = false;
    /**
     * While this is false, setOffsetY clamps to the page range.
     */
    private boolean enableBounces = false;
    private int currentPage = 0;
    private boolean enableGesture = true;
    private DMViewPageListener listener;

    public void setViewPagerListener(DMViewPageListener l) {
        this.listener = l;
    }

    public DMVerticalViewPager(Context context) {
        super(context);
        initSelf();
    }

    public DMVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSelf();
    }

    /**
     * Page-switch threshold in px. It is static and therefore shared by every instance, and each
     * construction writes it again.
     */
    private static int sThresHold;

    private void initSelf() {
        sThresHold = DMViewUtil.dip2px(60);
    }

    /**
     * Clamps the offset unless bounces are enabled, then places each child at top i·height +
     * offsetY. For example, with height 800 and offset -300, child 0 is at -300 and child 1 at
     * 500.
     */
    public void setOffsetY(float offsetY) {
        if (!this.enableBounces) {
            float minOffsetY = this.getMinPageOffset();
            if (offsetY < minOffsetY) {
                offsetY = minOffsetY;
            }
            if (offsetY > 0) {
                offsetY = 0;
            }
        }
        Log.i("DMVerticalViewPager", "minPageOffset:" + getMinPageOffset() + " Height():" + getHeight() + " offsetY:" + offsetY + " touchDownOffsetY:" + touchDownOffsetY);
        this.offsetY = offsetY;

        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            int width = this.getWidth();
            int height = this.getHeight();
            int left = 0;
            int top = (int) (i * (height) + offsetY);
            child.layout(left, top, left + width, top + height);
        }
        int page = culCurrentPage();
        if (listener != null) {
            listener.onPageWillChangeTo(page);
        }
        if (listener != null) {
            listener.onOffsetYChangeTo((int) this.offsetY);
        }
    }

    public void setEnableGesture(boolean enableGesture) {
        this.enableGesture = enableGesture;
    }

    public boolean isEnableGesture() {
        return this.enableGesture;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With gestures off it returns false so the event is not consumed; otherwise it consumes
        // all events and synthesizes a down for an unpaired move.
        if (!this.enableGesture) {
            return false;
        }
        vTracker.addMovement(event);
        if (!touching && event.getAction() == MotionEvent.ACTION_MOVE) {
            event.setAction(MotionEvent.ACTION_DOWN);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.clearAnimation();
            touchDownPointX = event.getX();
            touchDownPointY = event.getY();
            touchDownOffsetY = this.offsetY;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float touchPointY = event.getY();
            float shiftY = touchPointY - this.touchDownPointY;
            // For example, a down at y = 500 with offset -800 followed by a move to y = 300 gives
            // -1000.
            float offsetY = this.touchDownOffsetY + shiftY;
            this.setOffsetY(offsetY);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            vTracker.computeCurrentVelocity(1000);
            float velocity = vTracker.getYVelocity();
            float pageH = getHeight();
            // mod is how far into the current page the stack has scrolled. A zero velocity gets a
            // unit sign, -1 when less than half a page has been scrolled, and flyTo replaces that
            // sign anyway if it points away from the target.
            float mod = -offsetY % pageH;
            boolean isAtTop = mod < (pageH / 2);
            Log.i("velocityY", "velocityY:" + velocity);
            if (velocity == 0) {
                if (isAtTop) {
                    velocity = -1;
                } else {
                    velocity = 1;
                }
            }
            // The page comes from position rather than velocity and is committed before the
            // animation. Clamping the page's offset keeps an index past the last child on the last
            // page.
            int page = this.culCurrentPage();
            float offsetY = this.getPageOffset(page);
            if (page != currentPage) {
                currentPage = page;
                if (listener != null) {
                    listener.onPageChangeTo(page);
                }
            }
            if (offsetY > 0) {
                offsetY = 0;
            }
            float minOffsetY = this.getMinPageOffset();
            if (offsetY < minOffsetY) {
                offsetY = minOffsetY;
            }
            flyTo(velocity, offsetY);

            vTracker.clear();
        }
        return true;
    }

    /**
     * Replaces FrameLayout's placement so children stay stacked at the current offsetY. A new
     * size outside a drag puts the current page back at the top.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are placed from offsetY downward, each exactly this view's size, regardless of
        // their measured size or gravity.
        int w = right - left;
        int h = bottom - top;
        if (changed && !touching) {
            offsetY = getPageOffset(currentPage);
        }
        int t = (int) offsetY;
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            child.layout(0, t, w, t + h);
            t += h;
        }
    }

    /**
     * For example, height 800 and page 2 give -1600.
     */
    public int getPageOffset(int page) {
        return -page * this.getHeight();
    }

    /**
     * Offset of the last page; 0 when there are no children or just one.
     */
    private int getMinPageOffset() {
        int count = this.getChildCount();
        if (count == 0) {
            return 0;
        }
        return -(count - 1) * this.getHeight();
    }

    /**
     * Decelerates to rest exactly on the target, as in the horizontal fling, but caps the duration
     * at tmax because t = 2d/v. For example, d = -400 with v = -300 is raised to -1333 for t = 0.6
     * s, while v = -4000 keeps t = 0.2 s.
     */
    private void flyTo(double velocity, float offsetY) {
        boolean toSmallerOffset = (offsetY < this.offsetY ? true : false);
        boolean negativeVelocity = (velocity < 0 ? true : false);
        // A zero velocity, or one pointing away from the target, becomes a unit speed toward it,
        // which the minimum-speed rule then raises.
        if (toSmallerOffset != negativeVelocity || velocity == 0) {
            if (offsetY < this.offsetY) {
                velocity = -1;
            } else {
                velocity = 1;
            }
        }

        this.clearAnimation();
        final double fromOffsetY = this.offsetY;
        final double toOffsetY = offsetY;
        final double distance = toOffsetY - fromOffsetY;
        // A zero distance returns with no animation and no final setOffsetY.
        if (distance == 0) {
            return;
        }
        double tmax = 0.6;
        double vmin = distance * 2 / tmax;
        if (Math.abs(vmin) > Math.abs(velocity)) {
            velocity = velocity > 0 ? Math.abs(vmin) : -Math.abs(vmin);
        }
        final double v = velocity;
        final double acceleration = -v * v / (2 * distance);
        final double time = -v / acceleration;

        Animation animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                double elapsed_time = time * interpolatedTime;
                double elapsed_shift = elapsed_time * v + acceleration * elapsed_time * elapsed_time / 2;
                // Each frame truncates the offset to whole pixels, and no end listener sets the
                // exact target afterwards.
                DMVerticalViewPager.this.setOffsetY((int) (fromOffsetY + elapsed_shift));
            }
        };
        animation.setDuration((long) (time * 1000));
        this.startAnimation(animation);
    }

    /**
     * Commits and reports the page before moving. A velocity of 0 makes flyTo use the speed that
     * takes 0.6 s. The page is not bounded here, so setOffsetY clamps each frame instead.
     */
    public void changePageTo(int page) {
        float offsetY = this.getPageOffset(page);
        if (page != currentPage) {
            currentPage = page;
            if (listener != null) {
                listener.onPageChangeTo(page);
            }
        }
        flyTo(0, offsetY);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int culCurrentPage() {
        // A zero height would make the divisions below meaningless, so page 0 is returned.
        if (this.getHeight() == 0) {
            return 0;
        }
        int page = 0;
        int height = this.getHeight();
        // The rounding is biased by drag direction: the page changes once the drag passes
        // sThresHold either way. For example, with height 800, a threshold of 120 and a drag up
        // from 0 to -150, |-(680) - 150| = 830 gives page 1. Dragging down from -1600 to -1450
        // gives (1450 + 120) / 800, which is page 1.
        if (offsetY <= touchDownOffsetY) {
            int shiftSinceTouch = (int) Math.abs(-(height - sThresHold) + offsetY);
            page = shiftSinceTouch / height;
        } else {
            page = (int) ((Math.abs(offsetY) + sThresHold) / height);
        }
        return page;
    }

    /**
     * Down point used only by onInterceptTouchEvent.
     */
    private float iDownX, iDownY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enableGesture) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            iDownX = event.getX();
            iDownY = event.getY();
            return false;
        }
        float deltaX = Math.abs(iDownX - event.getX());
        float deltaY = Math.abs(iDownY - event.getY());
        // Only vertical-dominant moves past the touch slop are intercepted, and only when the
        // page's inner scroller sits at the edge in that direction.
        if (deltaX < deltaY && deltaY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            if (iDownY > event.getY()) { // 垂直向上
                return canScrollOver(false);
            } else if (iDownY < event.getY()) { // 垂直向下
                return canScrollOver(true);
            }
        }

        return false;
    }

    /**
     * 是否可以跨页滑动
     *
     * @param isScrollDown true代表向下滑动 false代表向上滑动
     */
    private boolean canScrollOver(boolean isScrollDown) {
        // Looks for an InnerScrollView, either the page itself or a descendant tagged
        // "innerScrollView". A downward drag passes only at its top and an upward drag only at its
        // bottom. Without one, the pager always takes the drag.
        View curView = this.getChildAt(currentPage);
        if (curView != null && curView instanceof InnerScrollView) {
            return isScrollDown ? ((InnerScrollView) curView).isTop() : ((InnerScrollView) curView).isBottom();
        }
        if (curView != null) {
            InnerScrollView innerScrollView = (InnerScrollView) curView.findViewWithTag("innerScrollView");
            if (innerScrollView != null) {
                return isScrollDown ? innerScrollView.isTop() : innerScrollView.isBottom();
            }
        }
        return true;
    }
}
