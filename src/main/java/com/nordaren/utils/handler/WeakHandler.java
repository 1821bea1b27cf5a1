package com.nordaren.utils.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its owner weakly. A message reaches handleMessage(owner, msg)
 * and, unless that is overridden, onHandleMessage(owner, msg), while the owner is alive.
 */
public class WeakHandler<T> extends Handler {
    private final WeakReference<T> ownerRef;

    public WeakHandler(T owner) {
        super(Looper.getMainLooper());
        ownerRef = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        T owner = ownerRef.get();
        if (owner != null) {
            handleMessage(owner, msg);
        }
    }

    public void handleMessage(T owner, Message msg) {
        onHandleMessage(owner, msg);
    }

    public void onHandleMessage(T owner, Message msg) {
    }
}
