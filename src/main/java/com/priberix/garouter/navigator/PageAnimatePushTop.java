/*
 * Runs a push page transition: the incoming page slides up from its own height to its place, a
 * black cover over the outgoing page fades in to 40%, and the outgoing page shifts one pixel back
 * to rest, all with the same duration and interpolator. The end of the incoming slide, or
 * cancel(), calls fireCallbackOnce, which runs the callback and removes the cover.
 */
package com.priberix.garouter.navigator;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class PageAnimatePushTop extends PageAnimateBase {

    private Runnable callback;
    private View from;
    private View cover;
    private View to;

    // 动画被取消，清空from, to, cover动画，调用callback回调函数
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

    // 动画结束调用该函数，只会被调用一次
    private void fireCallbackOnce() {
        if (callback != null) {
            callback.run();
            callback = null;
        }
        // 移除cover分层
        if (cover != null) {
            ((ViewGroup)from).removeView(cover);
            cover = null;
        }
    }

    @Override
    public void animate(View from, View to, Runnable callback) {
        this.callback = callback;
        this.from = from;
        this.to = to;
        // Float arguments are absolute pixel deltas, so from moves from y=1 to y=0.
        TranslateAnimation fromAni = new TranslateAnimation(0.0f, 0.0f, 1.0f, 0.0f);
        fromAni.setDuration(duration);
        fromAni.setInterpolator(interpolator);
        from.startAnimation(fromAni);

        // 设置一个遮罩层
        cover = new View(to.getContext());
        cover.setBackgroundColor(Color.BLACK);
        cover.setAlpha(1.0f);
        ((ViewGroup) from).addView(cover, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        );
        AlphaAnimation coverAni = new AlphaAnimation(0.f, 0.4f);
        coverAni.setDuration(duration);
        coverAni.setInterpolator(interpolator);
        cover.startAnimation(coverAni);

        // to页从底部平移至页面中间
        TranslateAnimation toAni = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, to.getHeight(), Animation.ABSOLUTE, 0);
        toAni.setDuration(duration);
        toAni.setInterpolator(interpolator);
        toAni.setAnimationListener(
            new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    fireCallbackOnce();
                }
            }
        );
        to.startAnimation(toAni);
    }
}
