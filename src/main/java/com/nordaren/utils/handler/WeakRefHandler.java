package com.nordaren.utils.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its owner weakly. A message reaches handleOwnerMessage(owner,
 * msg) and, unless that is overridden without the super call, handleMessage(owner, msg), while
 * the owner is alive.
 */
public class WeakRefHandler<T> extends Handler {
    private final WeakReference<T> ownerRef;

    public WeakRefHandler(T owner) {
        super(Looper.getMainLooper());
        ownerRef = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        T owner = ownerRef.get();
        if (owner != null) {
            handleOwnerMessage(owner, msg);
        }
    }

    public void handleOwnerMessage(T owner, Message msg) {
        handleMessage(owner, msg);
    }

    public void handleMessage(T owner, Message msg) {
    }
}
