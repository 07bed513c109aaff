package com.priberix.dmallos.page.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * Root layout of the web page: tells its listener on every global layout, which is when a soft
 * keyboard opening or closing changes the visible frame.
 */
public class KeyboardRelativeLayout extends RelativeLayout {

    public interface OnSoftKeyboardListener {
        void onSoftKeyboardChange();
    }

    private OnSoftKeyboardListener listener;

    public KeyboardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (listener != null) {
                    listener.onSoftKeyboardChange();
                }
            }
        });
    }

    public void setSoftKeyboardListener(OnSoftKeyboardListener listener) {
        this.listener = listener;
    }
}
