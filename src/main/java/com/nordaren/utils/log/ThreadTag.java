/*
 * Formats the calling thread's name as a bracketed suffix with a leading space, such as " [main]".
 */
package com.nordaren.utils.log;

/**
 * Names the calling thread for a log line.
 */
public class ThreadTag {
    public static String current() {
        return " [" + Thread.currentThread().getName() + "]";
    }
}
