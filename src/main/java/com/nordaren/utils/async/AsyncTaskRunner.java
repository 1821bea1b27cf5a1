/*
 * Connects a BackgroundJob to a TaskCallback: the job runs on ThreadPool, and the Data of its
 * TaskResult is posted to the main looper. The callback is optional; without one the job still
 * runs and its result is dropped.
 */
package com.nordaren.utils.async;

import android.os.Handler;
import android.os.Looper;

import com.nordaren.utils.thread.ThreadPool;

/**
 * Runs a job on the thread pool and gives its result to the callback on the main thread. A job
 * that throws or returns null counts as failed.
 */
public class AsyncTaskRunner {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void run(final BackgroundJob job, final TaskCallback callback, final TaskResult.Param param) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                TaskResult result;
                try {
                    // An exception is printed and turned into a failed result, so it never reaches
                    // the pool thread.
                    result = job.doInBackground(param);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = null;
                }
                // Only the Data crosses threads, and a null result becomes TaskResult.fail(), so
                // the callback always gets a non-null Data.
                final TaskResult.Data data = (result != null ? result : TaskResult.fail()).data;
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(data);
                        }
                    });
                }
            }
        });
    }
}
