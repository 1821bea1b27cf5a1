/*
 * Registered with IXmSysEventDistributor; connected carries the new connect state.
 */
package com.nordaren.core.sysInterface;

public interface OnXmMgrConnectStateChangeListener {

    void onChange(boolean connected);
}
