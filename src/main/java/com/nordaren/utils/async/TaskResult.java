/*
 * Wraps a success flag in Data, which is made only through the success and fail factories. The
 * data field is package-private, so only code in this package, such as AsyncTaskRunner, unwraps
 * it.
 */
package com.nordaren.utils.async;

/**
 * What a background job returns: success or failure, handed to the callback as Data.
 */
public class TaskResult {
    /** The job's input, passed through AsyncTaskRunner.run. */
    public static class Param {
    }

    /**
     * An immutable outcome. Its package-private constructor means it is made inside this package
     * only.
     */
    public static class Data {
        public final boolean success;

        Data(boolean success) {
            this.success = success;
        }
    }

    final Data data;

    private TaskResult(boolean success) {
        data = new Data(success);
    }

    public static TaskResult success() {
        return new TaskResult(true);
    }

    public static TaskResult fail() {
        return new TaskResult(false);
    }
}
