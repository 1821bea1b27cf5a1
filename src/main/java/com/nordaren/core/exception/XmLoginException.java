/*
 * Checked, message-only exception that XmSystem's login methods throw before contacting the cloud.
 */
package com.nordaren.core.exception;

/**
 * An account is already logged in.
 */
public class XmLoginException extends Exception {

    public XmLoginException(String message) {
        super(message);
    }
}
