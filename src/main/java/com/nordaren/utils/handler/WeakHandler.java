/*
 * A main-looper Handler that looks up its weakly held owner on each message and drops the message
 * once the owner is gone.
 */
package com.nordaren.utils.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its owner weakly. While the owner is alive, a message reaches
 * handleOwnerMessage(owner, msg), then handleMessage(owner, msg), then onHandleMessage(owner, msg),
 * each step unless the one before is overridden without the super call.
 */
public class WeakHandler<T> extends Handler {
    /**
     * The reference is weak, so queued messages do not keep the owner (an Activity, for example)
     * from being garbage-collected.
     */
    private final WeakReference<T> ownerRef;

    public WeakHandler(T owner) {
        super(Looper.getMainLooper());
        ownerRef = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        T owner = ownerRef.get();
        // Once the owner is collected, the message is dropped without any callback.
        if (owner != null) {
            handleOwnerMessage(owner, msg);
        }
    }

    public void handleOwnerMessage(T owner, Message msg) {
        handleMessage(owner, msg);
    }

    /**
     * This overloads Handler.handleMessage(Message); the extra owner parameter keeps the two
     * apart.
     */
    public void handleMessage(T owner, Message msg) {
        onHandleMessage(owner, msg);
    }

    public void onHandleMessage(T owner, Message msg) {
    }
}
