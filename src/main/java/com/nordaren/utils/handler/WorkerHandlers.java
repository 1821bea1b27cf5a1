/*
 * Makes a Handler on a new HandlerThread for each call, named after the host's class, and sends
 * its messages to an optional callback gated by HandlerHost.isAlive.
 */
package com.nordaren.utils.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * Handlers on a worker thread of their own; quit the handler's looper to end the thread.
 */
public class WorkerHandlers {
    /** Handles the worker's messages on the worker thread. */
    public interface WorkCallback {
        void handleMessage(Message msg);
    }

    /** A worker handler for Runnables. */
    public static Handler create(HandlerHost host) {
        return create(host, null);
    }

    /** A worker handler whose messages go to callback while host is alive. */
    public static Handler create(final HandlerHost host, final WorkCallback callback) {
        // Each call starts a new thread, which lives until its looper is quit.
        HandlerThread thread = new HandlerThread("worker-" + host.getClass().getSimpleName());
        thread.start();
        // getLooper blocks until the thread has prepared its looper, so the returned handler is
        // usable at once.
        return new Handler(thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (callback != null && host.isAlive()) {
                    callback.handleMessage(msg);
                }
                // Returning true marks every message handled, including one dropped for a dead
                // host. Runnables posted to the handler skip this callback and run whether or not
                // the host is alive.
                return true;
            }
        });
    }
}
