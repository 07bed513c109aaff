package com.priberix.garouter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * A finger on a view: touch events stamped with Robolectric's clock, which runs on (frames,
 * animations and posted work included) between them.
 */
public final class Finger {
    private final View view;
    private final long downTime;
    private float x, y;
    /** What the view answered to the last event. */
    public boolean handled;

    /** Puts the finger down at (x, y) in the view's own coordinates. */
    public Finger(View view, float x, float y) {
        this.view = view;
        this.x = x;
        this.y = y;
        downTime = SystemClock.uptimeMillis();
        handled = send(MotionEvent.ACTION_DOWN);
    }

    /** Moves to (toX, toY) at an even speed in px per second, one event every 10 ms. */
    public Finger moveTo(float toX, float toY, float speed) {
        float fromX = x, fromY = y;
        int steps = Math.max(1, Math.round((float) Math.hypot(toX - fromX, toY - fromY) * 100 / speed));
        for (int i = 1; i <= steps; i++) {
            idle(10);
            x = fromX + (toX - fromX) * i / steps;
            y = fromY + (toY - fromY) * i / steps;
            handled = send(MotionEvent.ACTION_MOVE);
        }
        return this;
    }

    /** Lifts the finger where it is. */
    public boolean up() {
        return handled = send(MotionEvent.ACTION_UP);
    }

    /** The gesture is taken away where the finger is, as when a parent intercepts it. */
    public boolean cancel() {
        return handled = send(MotionEvent.ACTION_CANCEL);
    }

    private boolean send(int action) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        boolean result = view.dispatchTouchEvent(event);
        event.recycle();
        return result;
    }

    /**
     * Frames every 16 ms of the clock, as on a device (else Robolectric runs an animation's frames
     * back to back, moving the clock itself). A view animation steps 16 ms per frame, and one
     * idleFor gives at most one frame: so idle goes in 16 ms steps.
     */
    public static void frameByFrame() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** Where the view's running animation has it at this moment. */
    public static Transformation transformationNow(View view) {
        Transformation t = new Transformation();
        view.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), t);
        return t;
    }

    /** Lets ms milliseconds pass on the main looper. */
    public static void idle(long ms) {
        for (long done = 0; done < ms; done += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - done)));
        }
    }
}
