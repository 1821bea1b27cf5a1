package com.nordaren.utils.handler;

/**
 * WeakHandler under the name some screens use.
 */
public class WeakReferenceHandler<T> extends WeakHandler<T> {
    public WeakReferenceHandler(T owner) {
        super(owner);
    }
}
