/*
 * AsyncTaskRunner calls it once per run through the main handler, always with a non-null Data.
 */
package com.nordaren.utils.async;

/**
 * Gets a job's result on the main thread.
 */
public interface TaskCallback {
    void onResult(TaskResult.Data result);
}
