/*
 * Checked exception that carries only a message, so callers must declare or catch it.
 */
package com.nordaren.core.exception;

/**
 * The account is logged in on another device.
 */
public class XmLoggedElsewhereException extends Exception {

    public XmLoggedElsewhereException(String message) {
        super(message);
    }
}
