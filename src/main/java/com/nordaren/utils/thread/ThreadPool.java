/*
 * Wraps one process-wide cached thread pool. execute runs work without a handle, and submit
 * returns a Task whose only query is whether the work has finished.
 */
package com.nordaren.utils.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The SDK's shared pool of background threads.
 */
public class ThreadPool {
    /**
     * A cached pool reuses idle threads and makes new ones without limit while all are busy.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /** A submitted job; isDone once it has run or failed. */
    public static class Task {
        private final Future<?> future;

        Task(Future<?> future) {
            this.future = future;
        }

        public boolean isDone() {
            // Also true after cancellation or an exception; Task gives no way to tell which.
            return future.isDone();
        }
    }

    public static Task submit(Runnable runnable) {
        return new Task(executor.submit(runnable));
    }

    public static void execute(Runnable runnable) {
        // With execute, an exception reaches the worker thread's uncaught-exception handler; with
        // submit, it is kept in the Future.
        executor.execute(runnable);
    }
}
