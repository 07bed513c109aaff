/*
 * Holds a view together with two flags that choose whether a magic-move transition flips it around
 * the X axis, the Y axis, or both. PageAnimateMagicMove accepts it in place of a bare view and
 * reads the flags through its getters.
 */
package com.priberix.garouter.navigator;

import android.view.View;

public class MagicMoveCell {


    public MagicMoveCell(View view, boolean needRotate3DByX, boolean needRotate3DByY) {
        this.view = view;
        this.rotate3DByX = needRotate3DByX;
        this.rotate3DByY = needRotate3DByY;
    }

    private View view;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    private boolean rotate3DByX = false;

    public boolean isRotate3DByX() {
        return rotate3DByX;
    }

    public void setRotate3DByX(boolean rotate3DByX) {
        this.rotate3DByX = rotate3DByX;
    }

    private boolean rotate3DByY = false;

    public boolean isRotate3DByY() {
        return rotate3DByY;
    }

    public void setRotate3DByY(boolean rotate3DByY) {
        this.rotate3DByY = rotate3DByY;
    }
}
