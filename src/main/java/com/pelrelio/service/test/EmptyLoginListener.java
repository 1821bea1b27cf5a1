package com.pelrelio.service.test;

/**
 * A login listener with nothing to handle: callers subclass it in place.
 */
public interface EmptyLoginListener {
}
