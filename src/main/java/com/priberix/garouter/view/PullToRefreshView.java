/*
 * A FrameLayout that puts a header (child 0) above one content view (child 1) and slides both down
 * as the user drags past the top of the content. dispatchTouchEvent turns a downward drag into
 * pullOffsetY, scaled by 0.3. updatePullOffsetY clamps that offset, lays out both children shifted
 * by it, and passes it to the header. On release, expand or unexpand animates the offset over 400
 * ms with touches blocked, then runs a callback, and expand can fire onRefresh. Callers end a
 * refresh with notifyDataLoaded, which closes the header. The inner Header fades in with the pull,
 * flips its arrow, plays a gif and reports pull begin and end.
 */
package com.priberix.garouter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;

@SuppressWarnings("unused")
public class PullToRefreshView extends FrameLayout {

    /**
     * Created in the constructor and added first, so any child added later, such as one from XML,
     * is the content view at index 1.
     */
    private Header header;
    private PullToRefreshViewListener pullToRefreshViewListener;
    private PullToRefreshViewScrollChangeListener pullToRefreshViewScrollChangeListener;

    //箭头
    private int arrowHeight = DMViewUtil.dip2px(30);
    private int arrowMarginBottom = DMViewUtil.dip2px(10);

    //下拉视图高度
    private int headerHeight = DMViewUtil.dip2px(300);

    private float downY = 0;
    private float downSY = 0;
    /**
     * Read from ViewConfiguration in createInnerViews; a drag must move further down than this
     * before a pull starts.
     */
    private int touchSlop;
    /**
     * Set false while expand or unexpand runs, so dispatchTouchEvent drops every event until the
     * delayed callback sets it back.
     */
    private boolean touchEnable = true;

    private int paddingTop = 0;

    public PullToRefreshView(Context context) {
        super(context);
        createInnerViews();
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createInnerViews();
    }

    public void setPullToRefreshViewListener(PullToRefreshViewListener pullToRefreshViewListener) {
        this.pullToRefreshViewListener = pullToRefreshViewListener;
    }

    public void setPullToRefreshViewScrollChangeListener(PullToRefreshViewScrollChangeListener pullToRefreshViewScrollChangeListener) {
        this.pullToRefreshViewScrollChangeListener = pullToRefreshViewScrollChangeListener;
    }

    public void setArrowHeight(int arrowHeight) {
        this.arrowHeight = arrowHeight;
    }

    public void setArrowMarginBottom(int arrowMarginBottom) {
        this.arrowMarginBottom = arrowMarginBottom;
    }

    public void setHeaderBackgroundImage(Bitmap bmp){
        header.setBackgroundImage(bmp);
    }

    public void setHeaderBackgroundGif(InputStream is){
        header.setBackgroundGif(is);
    }

    public void setHeaderArrowImage(Bitmap bmp){
        header.setArrowImage(bmp);
    }

    /**
     * Current downward shift in pixels of the content and of the header's bottom edge; 0 means
     * closed. updatePullOffsetY caps it at the header height.
     */
    private int pullOffsetY = 0;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The normal FrameLayout pass would put the content back at the top, so while pulled the
        // children are placed by hand.
        if(pullOffsetY > 0){
            layoutMePlease(left, top, right, bottom);
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    /**
     * The content keeps its current size and moves down by pullOffsetY, and the header's bottom
     * edge sits at that offset. With a 420 px header and an offset of 100, the header spans -320
     * to 100, so only its lowest 100 px show.
     */
    private void layoutMePlease(int left, int top, int right, int bottom){
        View contentView = getContentView();
        if(contentView != null){
            int l = 0;
            int t = pullOffsetY;
            int r = l + contentView.getWidth();
            int b = t + contentView.getHeight();

            contentView.layout(l, t, r, b);
        }

        //header
        int headerHeight = getHeaderHeight();
        header.layout(0, -headerHeight + pullOffsetY, right - left, pullOffsetY);
        header.setPullLength(pullOffsetY);
    }

    private int getHeaderHeight(){
        int headerHeight = 0;
        if (header.backgroundImage != null) {
            float hwRate = header.backgroundImage.getHeight() * 1.0f / header.backgroundImage.getWidth();
            float viewWidth = getWidth();
            headerHeight = (int) (viewWidth * hwRate);
        } else {
            headerHeight = PullToRefreshView.dip2px(getContext(), 140);
        }
        return headerHeight;
    }

    private View getContentView(){
        // Relies on the header being at index 0.
        return getChildAt(1);
    }

    /**
     * For an AbsListView the offset is estimated as first visible position times the first row's
     * height minus that row's top, treating every row as the same height. Position 3, 50 px rows
     * and a top of -20 give 170. Other views return getScrollY.
     */
    private int getContentViewScrollY(){
        View content = getContentView();
        if (content instanceof AbsListView) {
            AbsListView listView = (AbsListView)content;
            int scrollY;
            int pos = listView.getFirstVisiblePosition();
            View firstCell = listView.getChildAt(0);
            if(firstCell == null) {
                // An empty list counts as scrolled to the top, so it can still be pulled.
                scrollY = 0;
            } else {
                scrollY = (pos * firstCell.getHeight()) - firstCell.getTop();
            }
            return scrollY;
        }
        return content.getScrollY();
    }

    private void updatePullOffsetY(final int pullOffsetY) {
        int offset = pullOffsetY;
        // The cap is the header's current height, so the content never moves further than the
        // header can fill.
        if(offset > header.getHeight()){
            offset = header.getHeight();
        }

        this.pullOffsetY = offset;
        // Lays out directly rather than requesting a layout, so each touch move and animation
        // frame shows at once.
        layoutMePlease(0, 0, getWidth(), getHeight());

        if(pullToRefreshViewScrollChangeListener != null){
            pullToRefreshViewScrollChangeListener.onScrollChange(offset);
        }
    }

    public int getPullOffsetY() {
        return pullOffsetY;
    }

    /**
     * Interpolates from the offset at call time down to 0, and every frame calls
     * updatePullOffsetY. A Handler post after the same 400 ms clears the animation, runs the
     * callback and re-enables touches. The callback is run without a null check, so callers pass a
     * Runnable, even an empty one.
     */
    private void unexpand(final Runnable callback){
        final float totalPullOffset = pullOffsetY;
        final float aimOffset = 0;
        Animation animation = new Animation(){
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                float offset  = totalPullOffset + (aimOffset - totalPullOffset) * interpolatedTime;
                updatePullOffsetY((int) offset);
            }
        };
        animation.setInterpolator(new DecelerateInterpolator(1.2f));
        animation.setDuration(400);
        touchEnable = false;
        // The animation runs on this view only to drive applyTransformation; the Transformation
        // argument is ignored.
        this.startAnimation(animation);

        // The Handler binds to the calling thread's Looper, so this runs on the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clearAnimation();
                callback.run();
                touchEnable = true;
            }
        }, animation.getDuration());
    }

    /**
     * Same timing and touch blocking as unexpand, but the target is the full header height,
     * leaving the header wide open.
     */
    private void expand(final Runnable callback){
        final float totalPullOffset = pullOffsetY;
        final float aimOffset = header.getHeight();
        Animation animation = new Animation(){
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                float offset  = totalPullOffset + (aimOffset - totalPullOffset) * interpolatedTime;
                updatePullOffsetY((int) offset);
            }
        };
        animation.setInterpolator(new DecelerateInterpolator(1.2f));
        animation.setDuration(400);
        touchEnable = false;
        this.startAnimation(animation);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clearAnimation();
                callback.run();
                touchEnable = true;
            }
        }, animation.getDuration());
    }

    private boolean pulling = false;
    /**
     * True from a release that opens the header until notifyDataLoaded.
     */
    private boolean loading = false;

    /**
     * Where the gesture started and the offset at that moment; each drag delta is measured from
     * here.
     */
    private int touchDownY = 0, touchDownX = 0, touchDownPullOffsetY = 0;

    private boolean pullEnable = true;

    public void setPullEnable(boolean pullEnable) {
        this.pullEnable = pullEnable;
    }

    public boolean isPullEnable() {
        return pullEnable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false drops the whole event, DOWN included, so nothing reaches the children
        // mid-animation.
        if(!touchEnable){
            return false;
        }

        if(!pullEnable) {
            return super.dispatchTouchEvent(ev);
        }

        final int realX = (int) ev.getX();
        final int realY = (int) ev.getY();
        int contentViewOffset = getContentViewScrollY();

        // While the content is still scrolled, the start point keeps moving, so a pull is measured
        // only from the moment the content reaches its top.
        if(contentViewOffset > 0 || ev.getAction() == MotionEvent.ACTION_DOWN){
            touchDownY = realY;
            touchDownX = realX;
            touchDownPullOffsetY = pullOffsetY;
        } else {

            int deltaX = realX - touchDownX;
            int deltaY = realY - touchDownY;
            boolean willPull = false;
            //垂直超出一定范围，且比水平的要远
            if(deltaY > touchSlop && Math.abs(deltaX) < Math.abs(deltaY)){
                willPull = true;
            }
            // A gesture that began with the header open keeps controlling it, so it can also be
            // pushed back up.
            if (pullEnable && (willPull || touchDownPullOffsetY > 0)) {
                pulling = true;
                float radio = 0.3f;
                // A 200 px drag from closed gives 60. Starting at 300 and moving 200 up gives 240.
                int offset = (int) ((deltaY) * radio + touchDownPullOffsetY);
                updatePullOffsetY(offset);

                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    // Expand past two thirds of the header height (a 420px header needs more than
                    // 280px), or when a refresh is still loading and this gesture started from
                    // closed. A refresh that is still loading is not started again.
                    boolean expand = pullOffsetY > (header.getHeight() * 2 / 3) || (loading && touchDownPullOffsetY == 0);
                    if(expand){
                        // Captured before loading is set, so a release during a running refresh
                        // opens the header without calling onRefresh again.
                        final boolean refresh = !loading;
                        loading = true;
                        expand(new Runnable() {
                            @Override
                            public void run() {
                                if(refresh && pullToRefreshViewListener != null){
                                    pullToRefreshViewListener.onRefresh();
                                }
                            }
                        });
                    } else {
                        unexpand(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                    pulling = false;
                }

                // The children get a CANCEL copy so they drop pressed or scrolling state, while
                // this view consumes the real event.
                MotionEvent event = MotionEvent.obtain(ev);
                event.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(event);
                return true;
            } else {
                // Once the gesture no longer counts as a pull, the header snaps shut without
                // animation.
                if(pullOffsetY != 0){
                    updatePullOffsetY(0);
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * The header starts 140dp tall with an equal negative top margin, which hides it above the
     * view. Red shows until an image is set.
     */
    private void createInnerViews(){
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();

        int height = PullToRefreshView.dip2px(getContext(), 140);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        param.topMargin = -height;
        header = new Header(getContext());
        header.setBackgroundColor(Color.RED);
        addView(header, param);
    }

    public static int dip2px(Context context, float dipValue){
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 25dp at density 1.5 is 37.5, plus 0.5, truncated to 38.
        return (int)(dipValue * scale + 0.5f);
    }

    /**
     * Clears loading. If the content has already scrolled away from the top, it only stops the
     * gif, runs the runnable and re-enables touches. Otherwise it animates the header closed
     * first. The runnable may be null.
     */
    public void notifyDataLoaded(Runnable runnable){
        loading = false;

        int contentOffset = getContentViewScrollY();
        if(contentOffset > 0) {
            header.stopAnimation();
            if(runnable != null) {
                runnable.run();
            }
            touchEnable = true;
        } else {
            unexpand(new Runnable() {
                @Override
                public void run() {
                    header.stopAnimation();
                    if(runnable != null){
                        runnable.run();
                    }
                }
            });
        }
    }

    public void notifyDataLoaded(){
        notifyDataLoaded(null);
    }

    /**
     * Shows a background bitmap or gif with an arrow above its bottom edge. setPullLength, called
     * on every shifted layout, drives fading, arrow flips, gif playback and pull begin and end
     * events.
     */
    private class Header extends FrameLayout{

        /**
         * Tracks the arrow's current direction, so a rotation starts only when the direction
         * changes.
         */
        private boolean isArrowDown = true;
        private int pullLength = 0;
        /**
         * These two flags make onPullBegin and onPullEnd fire once each time the pull crosses
         * zero.
         */
        private boolean pullBeginNotified = false;
        private boolean pullEndNotified = false;

        public Header(Context context) {
            super(context);
            createInnerViews();
        }

        public Header(Context context, AttributeSet attrs) {
            super(context, attrs);
            createInnerViews();
        }

        private ImageView backgroundImageView;
        private Bitmap backgroundImage;
        private GifView gifView;
        private ImageView arrowImageView;
        private Bitmap arrowImage;

        /**
         * Keeps the bitmap's aspect ratio at arrowHeight. A 40 wide, 20 high bitmap with
         * arrowHeight 30 gives 60. Without a bitmap the width is 30 px.
         */
        private int getArrowWidth(){
            if(arrowImage != null){
                float rate = arrowImage.getHeight() * 1.0f / arrowImage.getWidth();
                return (int) (arrowHeight / rate);
            } else {
                return 30;
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            backgroundImageView.layout(0, 0, right - left, bottom - top);
            gifView.layout(0, 0, right - left, bottom - top);

            float cw = right - left;
            float ch = bottom - top;

            int aheight = arrowHeight;
            int awidth = getArrowWidth();
            // Centres the arrow horizontally and puts its bottom arrowMarginBottom above the
            // header's bottom edge.
            int aleft = (int) (cw / 2 - awidth / 2);
            int atop = (int) (ch - arrowMarginBottom - aheight);
            int aright = aleft + awidth;
            int abottom = atop + aheight;
            arrowImageView.layout(aleft, atop, aright, abottom);
        }

        private void createInnerViews(){
            backgroundImageView = new ImageView(getContext());
            backgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(backgroundImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            gifView = new GifView(getContext());
            addView(gifView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            arrowImageView = new ImageView(getContext());
            addView(arrowImageView);
        }

        /**
         * Keeping the bitmap lets the outer view size the header from its aspect ratio.
         */
        public void setBackgroundImage(Bitmap bmp){
            gifView.setVisibility(INVISIBLE);
            backgroundImageView.setVisibility(VISIBLE);

            backgroundImage = bmp;
            backgroundImageView.setImageBitmap(bmp);
        }

        public void setBackgroundGif(InputStream is){
            gifView.setVisibility(VISIBLE);
            backgroundImageView.setVisibility(INVISIBLE);

            gifView.loadSrc(is);
            // The first frame stands in as backgroundImage, so the header height follows the gif's
            // proportions.
            backgroundImage = gifView.getFirstFrameBitmap();
        }

        public void stopAnimation(){
            gifView.stop();
        }

        public void startAnimation(){
            gifView.playLoop();
        }


        public void setArrowImage(Bitmap bmp){
            arrowImage = bmp;
            arrowImageView.setImageBitmap(bmp);
        }

        private boolean isPulledOut(){
            // Pulled out means more than half the header height, which flips the arrow up.
            return pullLength > getHeight()/2;
        }

        private boolean isPulled(){
            return pullLength > 0;
        }

        public void setPullLength(int pullLength) {
            this.pullLength = pullLength;

            int sign = getHeight() - pullLength;

            float x = getWidth() / 2.0f;
            float y = getHeight();
            invalidate();

            // Alpha reaches 1 at two thirds of the header height, the same point where a release
            // expands. A 420 px header gives 280, so a 140 pull is half opaque.
            float aimOffset = header.getHeight() * 2 / 3;

            float alpha = pullLength / aimOffset;
            if(alpha > 1){
                alpha = 1;
            }
            setAlpha(alpha);

            //箭头
            boolean pulledOut = isPulledOut();
            // The arrow points down while not pulled out; a rotation runs only on the transition.
            if(pulledOut == isArrowDown){
                isArrowDown = !pulledOut;
                if (isArrowDown) {
                    rotateArrowDown();
                } else {
                    rotateArrowUp();
                }
            }

            if(this.pullLength > 0){
                if(pullBeginNotified == false){
                    pullBeginNotified = true;
                    if(pullToRefreshViewListener != null){
                        pullToRefreshViewListener.onPullBegin();
                    }
                    // Inside Header, header is the outer field holding this same instance, so this
                    // starts its own gif loop.
                    header.startAnimation();
                }
                pullEndNotified = false;
            } else {
                if(pullEndNotified == false){
                    pullEndNotified = true;
                    if(pullToRefreshViewListener != null){
                        pullToRefreshViewListener.onPullEnd();
                    }
                    header.stopAnimation();
                }
                pullBeginNotified = false;
            }
        }

        private void rotateArrowUp(){
            // Each flip runs 500 ms, and fillAfter holds the final angle until the next flip.
            RotateAnimation rotate=new RotateAnimation(0,180,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(500);
            rotate.setFillAfter(true);
            arrowImageView.startAnimation(rotate);
        }

        private void rotateArrowDown(){
            RotateAnimation rotate=new RotateAnimation(180,0,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(500);
            rotate.setFillAfter(true);
            arrowImageView.startAnimation(rotate);
        }

    }

    /**
     * onPullBegin and onPullEnd come from Header on leaving and returning to zero pull. onRefresh
     * comes after the expand animation of a release that starts a new refresh.
     */
    public interface PullToRefreshViewListener{
        void onPullBegin();
        void onPullEnd();
        void onRefresh();
    }

    /**
     * Receives each offset after the cap at the header height.
     */
    public interface PullToRefreshViewScrollChangeListener {
        void onScrollChange(int scrollY);
    }
}
