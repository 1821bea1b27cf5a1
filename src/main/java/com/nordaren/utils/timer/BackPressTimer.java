/*
 * Schedules one Runnable on a Handler's looper and, when repeating, reposts it each period. start,
 * startDelayed and stop all act on that single task, so at most one schedule is pending.
 * Subclasses hook into the callback chain through doInTask, onTick or onTimeout.
 */
package com.nordaren.utils.timer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * A one-shot or repeating timer. Each firing calls doInTask(), which by default calls onTick(),
 * which by default calls onTimeout(); a subclass overrides the one it needs. Callbacks run on the
 * main thread, or on a thread of the timer's own when it is made with inWorkerThread true.
 */
public class BackPressTimer {
    private final Handler handler;
    private long period;
    private boolean repeat;

    /**
     * Posting the next firing before doInTask runs means the period is measured between firing
     * starts. It also means a stop() inside the callback still removes the new post.
     */
    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            if (repeat) {
                handler.postDelayed(this, period);
            }
            doInTask();
        }
    };

    public BackPressTimer(boolean inWorkerThread) {
        Looper looper = Looper.getMainLooper();
        if (inWorkerThread) {
            // Each worker timer gets a HandlerThread of its own. getLooper waits until that
            // thread's looper is ready.
            HandlerThread thread = new HandlerThread("timer");
            thread.start();
            looper = thread.getLooper();
        }
        handler = new Handler(looper);
    }

    /** Fires after periodMs, and every periodMs after that when repeat; restarts a running timer. */
    public void start(long periodMs, boolean repeat) {
        // Removing the task first means a restart never leaves two schedules running.
        handler.removeCallbacks(task);
        this.period = periodMs;
        this.repeat = repeat;
        handler.postDelayed(task, periodMs);
    }

    /** Fires once after delayMs. */
    public void startDelayed(long delayMs) {
        start(delayMs, false);
    }

    /** No further firing; safe to call from a callback. */
    public void stop() {
        // Clearing repeat stops a firing that is already under way from posting again, and
        // removeCallbacks drops any post already queued.
        repeat = false;
        handler.removeCallbacks(task);
    }

    public void doInTask() {
        onTick();
    }

    public void onTick() {
        onTimeout();
    }

    public void onTimeout() {
    }
}
