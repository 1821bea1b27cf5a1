/*
 * A single-method contract that AsyncTaskRunner calls on a ThreadPool thread with the caller's
 * param.
 */
package com.nordaren.utils.async;

/**
 * Work that AsyncTaskRunner runs off the main thread.
 */
public interface BackgroundJob {
    TaskResult doInBackground(TaskResult.Param param);
}
