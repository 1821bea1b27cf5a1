/*
 * Receives an error as a platform error code paired with a device error code.
 */
package com.pelrelio.base.callback;

public interface ErrorCallback {
    boolean handleError(int platformErrorCode, int deviceErrorCode);
}
