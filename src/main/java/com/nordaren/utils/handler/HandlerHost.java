/*
 * A liveness check that WorkerHandlers makes before passing each message to its callback.
 */
package com.nordaren.utils.handler;

/**
 * An owner of handlers; its handlers drop messages once it is no longer alive.
 */
public interface HandlerHost {
    boolean isAlive();
}
