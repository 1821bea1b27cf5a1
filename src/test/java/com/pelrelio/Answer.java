/*
 * Collects the value of a successful SDK call for tests that need only that. Errors and bare
 * successes are dropped, so after a failed call get() returns null.
 */
package com.pelrelio;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import org.robolectric.shadows.ShadowLooper;

/** Keeps an SDK answer. The SDK answers on the main looper, which get() runs. */
public class Answer<T> implements OnXmListener<T>, OnXmSimpleListener {
    private T value;

    @Override
    public void onSuc(T t) {
        value = t;
    }

    @Override
    public void onSuc() {
    }

    @Override
    public void onErr(XmErrInfo errInfo) {
    }

    public T get() {
        ShadowLooper.idleMainLooper();
        return value;
    }
}
