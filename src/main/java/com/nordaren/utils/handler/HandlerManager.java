/*
 * Holds only a generic callback contract that receives a message together with its owner object.
 */
package com.nordaren.utils.handler;

import android.os.Message;

public class HandlerManager {
    /** Handles a message for its owner; true when handled. */
    public interface MessageCallback<T> {
        boolean handleMessage(T owner, Message msg);
    }
}
