/*
 * Calls a listener once after a fixed delay, through a Handler on the creating thread's looper, or
 * on the main looper if that thread has none. start cancels any pending run and schedules a new
 * one that carries the user data. cancel removes it, and pending is cleared when the run fires.
 */
package com.lanverix.commonlib.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls its listener once after a delay, on the looper of the thread that created it.
 */
public class EvDelayedTask {
    public interface OnDelayTimeoutListener {
        void onDelayTimeout(EvDelayedTask delayedTask, Object userData);
    }

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final OnDelayTimeoutListener listener;
    private final long delay;
    private Runnable pending;

    public EvDelayedTask(OnDelayTimeoutListener listener, long delay) {
        this.listener = listener;
        this.delay = delay;
    }

    public void start() {
        start(null);
    }

    public void start(final Object userData) {
        cancel();
        pending = new Runnable() {
            @Override
            public void run() {
                // This is cleared before the callback, so a listener that calls start again
                // schedules a fresh run that cancel can still reach.
                pending = null;
                if (listener != null) {
                    listener.onDelayTimeout(EvDelayedTask.this, userData);
                }
            }
        };
        handler.postDelayed(pending, delay);
    }

    public void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
