/*
 * Gives every caller the same IXmSystem, built on the first call under the class lock so that
 * racing first calls still make only one.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.IXmSystem;

/**
 * The one way to the SDK: the same object for the whole process, made on first use.
 */
public class XmSystemProvider {

    private static IXmSystem system;

    public static synchronized IXmSystem getSystem() {
        if (system == null) {
            system = new XmSystem();
        }
        return system;
    }
}
