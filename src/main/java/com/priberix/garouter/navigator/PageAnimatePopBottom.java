/*
 * Dismisses a page downward. The outgoing page slides down by its own height while a black cover
 * added to the incoming page fades from 40% opacity to clear, lifting a dim from the page
 * underneath. The end of the slide runs fireCallbackOnce, which runs the callback once and removes
 * the cover; cancel stops that slide and calls the same method. getInstance hands out one shared
 * instance, so its fields hold the state of the latest run.
 */
package com.priberix.garouter.navigator;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * A pop animation that slides the from view out through the bottom
 */
public class PageAnimatePopBottom extends PageAnimateBase {

    private Runnable callback;

    /**
     * Exists only between animate and fireCallbackOnce; it is added to the incoming page, which
     * must therefore be a ViewGroup.
     */
    private View cover;

    @Override
    public void cancel() {
        if (this.animateHost != null){
            Animation ani = animateHost.getAnimation();
            if (ani != null) {
                //仅停止 animateHost的动画，cover 在 fireCallbackOnce 中移除
                animateHost.clearAnimation();
                animateHost.setAnimation(null);
            }
        }

        fireCallbackOnce();
    }

    private void fireCallbackOnce() {
        if(callback != null){
            callback.run();
            callback = null;
        }
        if (cover != null) {
            ((ViewGroup) to).removeView(cover);
            cover = null;
        }
    }
    private View animateHost;

    private View to;

    @Override
    public void animate(View from, View to, Runnable callback) {
        this.callback = callback;
        this.to = to;

        // Example: an outgoing page 1920 px tall moves from offset 0 to 1920, fully off the
        // bottom.
        TranslateAnimation ani = new TranslateAnimation(0, 0, 0, from.getHeight());
        ani.setDuration(duration);
        ani.setInterpolator(interpolator);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fireCallbackOnce();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        from.startAnimation(ani);

        animateHost = from;

        cover = new View(to.getContext());
        cover.setBackgroundColor(0xff000000);
        cover.setAlpha(1f);
        ((ViewGroup)to).addView(cover, new ViewGroup.LayoutParams(from.getWidth(), from.getHeight()));

        AlphaAnimation ani2 = new AlphaAnimation(0.4f, 0.0f);
        ani2.setDuration(duration);
        ani2.setInterpolator(interpolator);

        cover.startAnimation(ani2);
    }



    private static PageAnimatePopBottom gInstance;
    public static PageAnimatePopBottom getInstance(){
        if(gInstance == null){
            gInstance = new PageAnimatePopBottom();;
        }
        return gInstance;
    }
}
