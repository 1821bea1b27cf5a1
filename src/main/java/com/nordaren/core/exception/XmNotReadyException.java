/*
 * Checked, message-only exception that XmSystem's login methods throw until init has succeeded.
 */
package com.nordaren.core.exception;

/**
 * The SDK is not initialised yet.
 */
public class XmNotReadyException extends Exception {

    public XmNotReadyException(String message) {
        super(message);
    }
}
