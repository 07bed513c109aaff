/*
 * Runs tasks on the main thread by wrapping each Runnable in a Message sent to a Handler bound to
 * the main Looper, optionally after a delay in milliseconds, or runs each one on a new thread per
 * call.
 */
package com.priberix.gacommon.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ThreadUtils {
    private static Handler hander = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            ((Runnable)msg.obj).run();
        }
    };

    public static void postOnUIThread(Runnable run) {
        Message msg = hander.obtainMessage();
        msg.obj = run;
        hander.sendMessage(msg);
    }

    public static void postOnUIThread(Runnable run,long delay) {
        Message msg = hander.obtainMessage();
        msg.obj = run;
        hander.sendMessageDelayed(msg,delay);
    }

    public static void postOnBackgroundThread(Runnable run) {
        new Thread(run).start();
    }
}
