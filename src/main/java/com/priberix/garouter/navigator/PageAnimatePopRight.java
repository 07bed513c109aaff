/*
 * Dismisses a page to the right. The outgoing page slides off by its full width, the incoming page
 * slides in from the left, and a black cover added over the incoming page fades from 40% opacity
 * to clear. The completion callback is tied to the incoming page's slide; fireCallbackOnce runs it
 * once and removes the cover. cancel clears all three animations before calling fireCallbackOnce.
 * getInstance hands out one shared instance, so its fields describe the latest run.
 */
package com.priberix.garouter.navigator;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * a pop anmiate from the left on the view
 **/
public class PageAnimatePopRight extends PageAnimateBase {
    private Runnable callback;


    @Override
    public void cancel() {
        if (from != null) {
            from.clearAnimation();
            from.setAnimation(null);
        }
        if (to != null) {
            to.clearAnimation();
            to.setAnimation(null);
        }
        if (cover != null) {
            cover.clearAnimation();
            cover.setAnimation(null);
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
    private View from;
    private View to;
    private View cover;

    @Override
    public void animate(View from, View to, Runnable callback) {
        this.callback = callback;
        this.to = to;
        this.from = from;

        TranslateAnimation ani = new TranslateAnimation(0, from.getWidth(), 0, 0);
        ani.setDuration(duration);
        ani.setInterpolator(interpolator);
        from.startAnimation(ani);


        cover = new View(to.getContext());
        cover.setBackgroundColor(0xff000000);
        cover.setAlpha(1f);
        ((ViewGroup)to).addView(cover, new ViewGroup.LayoutParams(from.getWidth(), from.getHeight()));

        AlphaAnimation ani2 = new AlphaAnimation(0.4f, 0.0f);
        ani2.setDuration(duration);
        ani2.setInterpolator(interpolator);
        cover.startAnimation(ani2);


        // From Lollipop on, the incoming page travels only a third of its width, so a 900 px page
        // starts at -300; on older versions it starts at -900, a full width off screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ani = new TranslateAnimation(-to.getWidth() / 3, 0, 0, 0);
        } else {
            ani = new TranslateAnimation(-to.getWidth(), 0, 0, 0);
        }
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
        to.startAnimation(ani);

    }



    private static PageAnimatePopRight gInstance;
    public static PageAnimatePopRight getInstance(){
        if(gInstance == null){
            gInstance = new PageAnimatePopRight();
        }
        return gInstance;
    }
}
