/*
 * Each constant carries the int that AppConfig.appType stores, from 0 to 3.
 */
package com.nordaren.core.model;

public enum XmAppType {
    PELRELIO(0), PELRELIO_COMPAT(1), IPC360(2), IPC360_COMPAT(3);

    public final int value;

    XmAppType(int value) {
        this.value = value;
    }
}
