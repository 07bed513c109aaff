/*
 * Pushes a new page in from the right. The incoming page slides from one width to the right into
 * its place, while the outgoing page drifts left and a black cover laid over it fades from clear
 * to 40% opacity, dimming it. The end of the incoming slide runs fireCallbackOnce, which runs the
 * callback once and removes the cover. cancel clears all three animations first, then calls the
 * same method.
 */
package com.priberix.garouter.navigator;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class PageAnimatePushLeft extends PageAnimateBase {
    private Runnable callback;

    @Override
    public void cancel() {
        if (from != null) {
            from.clearAnimation();
            from.setAnimation(null);
        }
        if (cover != null) {
            cover.clearAnimation();
            cover.setAnimation(null);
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
        if (cover != null) {
            ((ViewGroup)from).removeView(cover);
            cover = null;
        }
    }
    private View from;
    private View cover;
    private View to;

    @Override
    public void animate(View from, View to, Runnable callback) {
        this.callback = callback;
        this.from = from;
        this.to = to;

        TranslateAnimation ani;
        // From Lollipop on, the outgoing page moves only a third of its width, for example from 0
        // to -360 for a 1080 px page; on older versions it moves fully off screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ani = new TranslateAnimation(0, -from.getWidth() / 3, 0, 0);
        } else {
            ani = new TranslateAnimation(0, -from.getWidth(), 0, 0);
        }
        ani.setDuration(duration);
        ani.setInterpolator(interpolator);
        from.startAnimation(ani);

        cover = new View(to.getContext());
        cover.setBackgroundColor(0xff000000);
        cover.setAlpha(1f);
        ((ViewGroup)from).addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        AlphaAnimation ani2 = new AlphaAnimation(0f, 0.4f);
        ani2.setDuration(duration);
        ani2.setInterpolator(interpolator);
        cover.startAnimation(ani2);


        // Example: a 1080 px incoming page starts at offset 1080, just past the right edge, and
        // ends at 0.
        ani = new TranslateAnimation(to.getWidth(), 0, 0, 0);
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
        to.startAnimation(ani);
    }
}
