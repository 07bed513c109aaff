package com.priberix.garouter.protocol;

import android.view.View;

/**
 * A page transition: animates from one page view to the next and runs callback when it ends.
 */
public interface GAPageAnimate {
    void animate(View from, View to, Runnable callback);

    void cancel();
}
