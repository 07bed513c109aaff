/*
 * Animates a view tree between two layouts by horizontal drag. The handler lays the children out
 * in a right state and in a left state, and the frame, alpha and visibility of each view are
 * recorded at both ends. An offset between 0 and scrollLength then linearly interpolates every
 * view that differs between the two ends. Touch moves set the offset directly, and on release a
 * decelerating Animation carries it to either end. Layout requests schedule a recapture of both
 * states, and updatingStatus keeps the recapture's own layout requests from scheduling another
 * one.
 */
package com.priberix.garouter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.gacommon.log.GALog;

import java.util.ArrayList;

public class DMMagicScrollView extends FrameLayout{
    private static GALog logger = new GALog(DMMagicScrollView.class);
    /**
     * The view depends on this callback. The two setup methods must arrange the children into each
     * end layout, and onUpdateScrollRate receives offsetX / scrollLength, which is 0 at the left
     * end and 1 at the right.
     */
    public static interface DMMagicScrollHandler{
        public void setupRightState(DMMagicScrollView view);
        public void setupLeftState(DMMagicScrollView view);
        public void onUpdateScrollRate(float rate);
    }


    /**
     * Snapshot of one view's left, top, width, height, alpha and visibility. equals compares each
     * float with Float.compare, so 0.0f and -0.0f differ and NaN equals NaN.
     */
    private static class DMViewState {
        public float x, y, width, height, alpha;
        public int visibity;

        public DMViewState(float x, float y, float width, float height, float alpha,
                           int visibity) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.alpha = alpha;
            this.visibity = visibity;
        }
        public boolean equals(Object another){
            if(another == null){
                return false;
            }
            if(!(another instanceof DMViewState)){
                return false;
            }
            DMViewState state= (DMViewState)another;
            if(this == another){
                return true;
            }

            if(Float.compare(x,state.x)!= 0){
                return false;
            }

            if(Float.compare(y,state.y)!= 0){
                return false;
            }

            if(Float.compare(width,state.width)!= 0){
                return false;
            }

            if(Float.compare(height,state.height)!= 0){
                return false;
            }

            if(Float.compare(alpha,state.alpha)!= 0){
                return false;
            }

            if(visibity != state.visibity){
                return false;
            }

            return true;
        }

    }

    /**
     * Pairs a view with its left-end fromState and right-end toState; rate 0 places it fully at
     * fromState and rate 1 fully at toState. Both states must be set before setRate runs.
     */
    private static class DMMagicViewInfo {
        public View view;
        public DMViewState toState;
        public DMViewState fromState;
        public float rate;

        public DMMagicViewInfo() {
            super();
        }

        /**
         * Each field is computed as from + (to - from) * rate. For example, x moving from 0 to 200
         * at rate 0.25 gives 50. The frame is cast to int for layout, so fractional positions are
         * truncated.
         */
        public void setRate(float rate) {
            this.rate = rate;
            float x = fromState.x + (toState.x - fromState.x) * rate;
            float y = fromState.y + (toState.y - fromState.y) * rate;
            float width = fromState.width + (toState.width - fromState.width) * rate;
            float height = fromState.height + (toState.height - fromState.height) * rate;
            float alpha = fromState.alpha + (toState.alpha - fromState.alpha) * rate;
            // Within 0.001 of either end the exact end visibility is used. In between,
            // getRatedVisibity picks the more visible of the two, so a view that appears or
            // disappears is drawn while it fades.
            if (rate < 0.001) {
                view.setVisibility(fromState.visibity);
            } else if ((1 - rate) < 0.001) {
                view.setVisibility(toState.visibity);
            } else {
                view.setVisibility(getRatedVisibity());
            }
            view.layout((int) (x), (int) (y), (int) (x + width), (int) (y + height));
            view.setAlpha(alpha);
        }


        /**
         * Ranks VISIBLE above INVISIBLE above GONE. For example, GONE and INVISIBLE give
         * INVISIBLE, and GONE and VISIBLE give VISIBLE.
         */
        private int getRatedVisibity() {
            if (fromState.visibity == View.VISIBLE || toState.visibity == View.VISIBLE) {
                return View.VISIBLE;
            }
            if (fromState.visibity == View.INVISIBLE || toState.visibity == View.INVISIBLE) {
                return View.INVISIBLE;
            }
            return View.GONE;
        }

        @Override
        public String toString() {
            return view.getClass().toString() + " " + "fromState:" + fromState + " "
                    + "toState:" + toState + " " + "rate:" + rate;
        }

        /**
         * A view whose frame, alpha and visibility match at both ends needs no per-step updates,
         * so collectFromFrames drops it.
         */
        public boolean isUseless(){
            return fromState.equals(toState);
        }
    }


    /**
     * Current position, kept within [0, scrollLength] by setOffsetX and reapplied after each
     * recapture.
     */
    private float offsetX = 0;
    /**
     * Pixel distance that maps to the full 0-to-1 rate. Zero means it is unset; onSizeChanged
     * fills it with half the width and setOffsetX with the full width.
     */
    private float scrollLength = 0;
    /**
     * Lower bound on fling speed in px/s. normalScrollV is the speed used by scrollToInitState and
     * scrollToFinalState.
     */
    private float minScrollV = 0;
    private float normalScrollV = 0;

    /**
     * Holds one entry per view whose two end states differ. prepareStates rebuilds it, and
     * collectFromFrames replaces the list object rather than filtering it in place.
     */
    private ArrayList<DMMagicViewInfo> magicState = new ArrayList<DMMagicViewInfo>();
    private DMMagicScrollHandler handler;

    /**
     * Marks a pending recapture posted by requestLayout; updateStates clears it.
     */
    private boolean requestUpdateStatus = false;

    /**
     * True only while updateStates runs.
     */
    private boolean updatingStatus = false;


    /**
     * Obtained once per view and cleared after each release.
     */
    private VelocityTracker vTracker = VelocityTracker.obtain();


    /**
     * Finger position and offset at touch-down; each move sets the offset to touchDownOffsetX plus
     * the horizontal finger shift.
     */
    private float touchDownPointX, touchDownPointY, touchDownOffsetX;

    /**
     * True between a down (real or synthesized) and an up or cancel. A move that arrives while it
     * is false is treated as a down.
     */
    private boolean touching = false;

    public DMMagicScrollView(Context context) {
        super(context);
        initSelf();
    }

    public DMMagicScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSelf();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a length still at zero is replaced, so a value from setScrollLength survives
        // resizes.
        if (scrollLength == 0) {
            scrollLength = getWidth() / 2;
        }
        if (w == oldw && h == oldh) {
            return;
        }

        // A real size change invalidates the captured frames, so both end states are recaptured.
        updateStates();
    }

    @Override
    public void requestLayout() {
        super.requestLayout();

        // Each request outside updateStates posts a Runnable through ThreadUtils.postOnUIThread.
        // Several requests post several Runnables, but updateStates clears requestUpdateStatus, so
        // only the first one that runs does the work.
        if (!updatingStatus) {
            requestUpdateStatus = true;
            ThreadUtils.postOnUIThread(new Runnable() {

                @Override
                public void run() {
                    if (requestUpdateStatus) {
                        updateStates();
                    }
                }
            });
        }
    }

    /**
     * The flag set first keeps requestLayout calls made during the recapture (setOffsetX calls it
     * at either end) from posting another recapture.
     */
    private void updateStates() {
        updatingStatus = true;
        prepareStates();
        setOffsetX(offsetX);
        updatingStatus = false;
        requestUpdateStatus = false;
    }

    public void setScrollLength(float scrollLength) {
        this.scrollLength = scrollLength;
    }

    /**
     * When scrollLength is zero this is a float division by zero, giving NaN or infinity rather
     * than an exception.
     */
    public float getScrollRate() {
        return offsetX / scrollLength;
    }

    /**
     * Clamps the offset into [0, scrollLength], then either snaps to an end layout or interpolates
     * each recorded view. For example, with scrollLength 400, an offset of 500 is stored as 400,
     * reports rate 1 and takes the right-state path.
     */
    public void setOffsetX(float offsetX) {
        if (scrollLength <= 0) {
            scrollLength = getWidth();
        }
        if (offsetX < 0) {
            offsetX = 0;
        }
        if (offsetX > scrollLength) {
            offsetX = scrollLength;
        }

        this.offsetX = offsetX;

        // With no width and no length there is nothing to map the offset onto, so only the clamped
        // value is kept.
        if (scrollLength <= 0) {
            return;
        }

        if (handler != null)
            handler.onUpdateScrollRate(offsetX / scrollLength);

        // At either end the handler's real layout is used instead of interpolated frames. The
        // overridden requestLayout then schedules a recapture unless updateStates is running.
        if (offsetX < 0.001) {
            setupLeftState();
            requestLayout();
            return;
        }

        if ((scrollLength - offsetX) < 0.001) {
            setupRightState();
            requestLayout();
            return;
        }

        // Only views captured by the last prepareStates are moved. For example, offset 100 of 400
        // applies rate 0.25 to each of them.
        ArrayList<DMMagicViewInfo> magicState = this.magicState;
        if (magicState != null && scrollLength > 0) {
            float rate = this.offsetX / scrollLength;
            for (DMMagicViewInfo viewInfo : magicState) {
                viewInfo.setRate(rate);
            }
        }
    }

    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("=====MagicScrollView Debug Info Begin=====");
        for (DMMagicViewInfo viewInfo : magicState) {
            buffer.append(viewInfo);
            buffer.append("\n");
        }
        buffer.append("=====MagicScrollView Debug Info End=====");

        return buffer.toString();
    }

    /**
     * The order matters. The right state is applied and read as each toState, then the left state
     * is applied and read as each fromState, which leaves the children in the left layout until
     * setOffsetX repositions them. Without a handler the previous list is kept.
     */
    private void prepareStates() {
        if (handler == null) {
            return;
        }
        magicState.clear();
        setupRightState();
        // The pre-order walk includes this view itself as the first entry.
        collectToFrameForView(this);
        setupLeftState();
        collectFromFrames();

        setOffsetX(offsetX);

    }

    private void setupRightState() {
        logger.debug("setupRightState");
        if (handler == null) {
            return;
        }
        handler.setupRightState(this);
        updateLayout();
    }

    private void setupLeftState() {
        logger.debug("setupLeftState");
        if (handler == null) {
            return;
        }
        handler.setupLeftState(this);
        updateLayout();
    }

    /**
     * Measures and lays out immediately at the current size, so the frames read next reflect what
     * the handler just set.
     */
    private void updateLayout() {
        int w = getWidth();
        int h = getHeight();
        this.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        this.layout(getLeft(), getTop(), getLeft() + w, getTop() + h);
    }

    /**
     * Left and top are relative to the parent, which is the coordinate system that layout() takes
     * in setRate.
     */
    private DMViewState getFrame(View view) {
        return new DMViewState(view.getLeft(), view.getTop(), view.getWidth(), view.getHeight(),
                view.getAlpha(), view.getVisibility());
    }

    private void collectToFrameForView(View view) {
        DMMagicViewInfo info = new DMMagicViewInfo();
        info.view = view;
        info.toState = getFrame(view);
        magicState.add(info);

        if (!(view instanceof ViewGroup)) {
            return;
        }

        ViewGroup parent = (ViewGroup) view;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            collectToFrameForView(child);
        }
    }

    /**
     * Reads each view's current left-state frame as its fromState and keeps only views whose two
     * states differ. Views that are dropped are not touched by setRate.
     */
    private void collectFromFrames() {
        ArrayList<DMMagicViewInfo> copy = new ArrayList<DMMagicViewInfo>();
        for (DMMagicViewInfo viewInfo : magicState) {
            viewInfo.fromState = getFrame(viewInfo.view);
            if(!viewInfo.isUseless()){
                copy.add(viewInfo);
            }
        }
        magicState=copy;
    }

    /**
     * Both speeds are in pixels, obtained by passing 256 and 1500 to DMViewUtil.dip2px.
     */
    private void initSelf() {
        minScrollV = DMViewUtil.dip2px(256);
        normalScrollV = DMViewUtil.dip2px(1500);
    }


    /**
     * Animates the offset to scrollLength under constant deceleration that reaches zero speed
     * exactly at the target: a = -v²/(2d) and t = -v/a = 2d/v. For example, v = 1000 px/s over d =
     * 200 px gives a = -2500 px/s² and t = 0.4 s. Slower speeds, including any leftward one, are
     * raised to minScrollV.
     */
    private void flyToRight(float v) {
        if (v < minScrollV) {
            v = minScrollV;
        }
        final double velocity = v;
        clearAnimation();
        final double fromOffsetX = this.offsetX;
        final double toOffsetX = scrollLength;
        double distance = toOffsetX - fromOffsetX;
        // Already at the right end, so there is nothing to animate. Returning here also avoids
        // dividing by a zero distance.
        if (distance <= 0) {
            return;
        }
        final double acceleration = -velocity * velocity / (2 * distance);
        final double time = -velocity / acceleration;

        Animation animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // interpolatedTime (0 to 1) is scaled to seconds, and the position follows s = v·t
                // + a·t²/2, which equals d when t reaches time.
                double elapsed_time = time * interpolatedTime;
                double elapsed_shift = elapsed_time * velocity + acceleration * elapsed_time
                        * elapsed_time / 2;

                // The offset is truncated to whole pixels here, while flyToLeft passes a float.
                DMMagicScrollView.this.setOffsetX((int) (fromOffsetX + elapsed_shift));
            }
        };

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Setting the target, rounded up and then clamped by setOffsetX, guarantees the
                // right-state layout at the end.
                DMMagicScrollView.this.setOffsetX((int) Math.ceil(toOffsetX));
            }
        });
        animation.setDuration((long) (time * 1000));
        this.startAnimation(animation);
    }

    /**
     * Mirrors flyToRight with target 0 and a negative velocity; any speed above -minScrollV
     * becomes -minScrollV. For example, offset 300 with v = -600 gives d = -300, a = 600 px/s² and
     * t = 1 s.
     */
    private void flyToLeft(float v) {

        if (v > -minScrollV) {
            v = -minScrollV;
        }
        final double velocity = v;
        clearAnimation();
        final double fromOffsetX = this.offsetX;
        final double toOffsetX = 0;
        final double distance = toOffsetX - fromOffsetX;
        // Already at or left of 0, so there is nothing to animate.
        if (distance >= 0) {
            return;
        }
        final double acceleration = -velocity * velocity / (2 * distance);
        final double time = -velocity / acceleration;

        Animation animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                double elapsed_time = time * interpolatedTime;
                double elapsed_shift = elapsed_time * velocity + acceleration * elapsed_time
                        * elapsed_time / 2;

                DMMagicScrollView.this.setOffsetX((float) (fromOffsetX + elapsed_shift));
            }
        };
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Ends exactly at 0, which triggers the left-state layout.
                DMMagicScrollView.this.setOffsetX(0);
            }
        });
        animation.setDuration((long) (time * 1000));
        this.startAnimation(animation);
    }

    /**
     * Consumes every event. A move seen without a down, as happens when onInterceptTouchEvent
     * takes the gesture mid-way, is rewritten to a down so the drag starts from the current finger
     * position.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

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
            clearAnimation();
            touchDownPointX = event.getX();
            touchDownPointY = event.getY();
            touchDownOffsetX = this.offsetX;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float touchPointX = event.getX();
            // For example, a down at x = 100 with offset 50 followed by a move to x = 180 gives
            // 130 before clamping.
            float shiftX = touchPointX - this.touchDownPointX;
            float offsetX = this.touchDownOffsetX + shiftX;
            setOffsetX(offsetX);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Velocity is in px/s. A rightward speed above the threshold flies right, and a slow
            // release goes to the half the offset lies in. For example, with scrollLength 400, an
            // offset of 250 and a velocity of 100, the release flies right at minScrollV.
            vTracker.computeCurrentVelocity(1000);
            float velocity = vTracker.getXVelocity();
            boolean isFling = velocity > DMViewUtil.dip2px(256);
            boolean isStickmove = Math.abs(velocity) < DMViewUtil.dip2px(256);
            boolean isOnLeft = offsetX < this.scrollLength / 2;
            boolean isOnRight = !isOnLeft;

            if (isFling || (isStickmove && isOnRight)) {
                flyToRight(velocity);
            } else {
                flyToLeft(velocity);
            }
            // Clearing stops this gesture's samples from affecting the next velocity.
            vTracker.clear();
        }

        return true;
    }

    /**
     * Goes to the left end at normalScrollV; does nothing if already there.
     */
    public void scrollToInitState() {
        flyToLeft(-normalScrollV);
    }

    /**
     * Goes to the right end at normalScrollV; does nothing if already there.
     */
    public void scrollToFinalState() {
        flyToRight(normalScrollV);
    }
    /**
     * Down point used only by onInterceptTouchEvent, separate from the one onTouchEvent records.
     */
    private float iDownX, iDownY;

    /**
     * Children receive the down. The gesture is taken once the finger has moved more than 10 raw
     * pixels horizontally and farther horizontally than vertically.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            iDownX = event.getX();
            iDownY = event.getY();
            return false;
        }
        float deltaX = Math.abs(iDownX - event.getX());
        float deltyY = Math.abs(iDownY - event.getY());
        if(deltaX>10 && deltaX>deltyY){
            return true;
        }
        return false;
    }

    /**
     * Must be set before a capture, because prepareStates records nothing without a handler.
     */
    public void setMagicScrollHandler(DMMagicScrollHandler handler){
        this.handler = handler;
    }
}
