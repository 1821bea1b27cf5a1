/*
 * onSuc carries the request's result of type T; onErr carries the reason it failed.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Answer of an SDK request that returns a value. The SDK calls it on the main thread.
 */
public interface OnXmListener<T> {

    void onSuc(T t);

    void onErr(XmErrInfo errInfo);
}
