/*
 * Shared defaults for the page animations: a 400 ms duration and an ease-out curve that subclasses
 * attach to each animation.
 */
package com.priberix.garouter.navigator;

import android.view.animation.DecelerateInterpolator;

import com.priberix.garouter.protocol.GAPageAnimate;

public abstract class PageAnimateBase implements GAPageAnimate {
    protected long duration = 400;
    protected DecelerateInterpolator interpolator = new DecelerateInterpolator() {
        @Override
        public float getInterpolation(float input) {
            // Circular ease-out, sqrt(1 - (t-1)^2): t=0 gives 0, t=0.5 about 0.87, t=1 gives 1.
            input--;
            return (float)Math.sqrt(1 - input * input);
        }
    };
}
