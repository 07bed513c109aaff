/*
 * Brings the incoming page in by fading it from transparent to opaque while growing it from half
 * size to full around its centre; the outgoing page is not animated. animate stores both views and
 * the callback so that cancel can clear any running animation and still run the callback.
 * fireCallbackOnce nulls the callback after running it, so whichever of cancel or the animation
 * end comes first runs it, and the other does nothing.
 */
package com.priberix.garouter.navigator;

import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class PageAnimateFadeIn extends PageAnimateBase {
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
        fireCallbackOnce();
    }

    private void fireCallbackOnce() {
        if (callback != null) {
            callback.run();
            callback = null;
        }
    }
    private View from;
    private View to;

    @Override
    public void animate(View from, View to, Runnable callback) {
        this.callback = callback;
        this.from = from;
        this.to = to;


        // The true argument makes the children share this set's duration and interpolator.
        AnimationSet ani = new AnimationSet(true);
        ani.setDuration(duration);
        ani.setInterpolator(interpolator);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.e("PageAni", "PushLeft end callback");
                fireCallbackOnce();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ani.addAnimation(new AlphaAnimation(0f, 1f));
        ani.addAnimation(new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        to.startAnimation(ani);
    }
}
