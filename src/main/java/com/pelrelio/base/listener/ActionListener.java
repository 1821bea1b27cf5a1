/*
 * A single-method hook that takes an SDK error as an id and a code.
 */
package com.pelrelio.base.listener;

/**
 * A screen that handles the SDK's errors itself (BaseActivity.setActionListener): true when the
 * error was dealt with.
 */
public interface ActionListener {
    boolean handleError(int errId, int errCode);
}
