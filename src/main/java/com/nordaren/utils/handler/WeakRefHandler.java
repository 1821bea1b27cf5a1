package com.nordaren.utils.handler;

/**
 * WeakHandler under the name some screens use.
 */
public class WeakRefHandler<T> extends WeakHandler<T> {
    public WeakRefHandler(T owner) {
        super(owner);
    }
}
