/*
 * Immutable wrapper around a version string, which listeners of XmSystem.xmGetAppVersion receive.
 */
package com.nordaren.core.model;

/**
 * The lowest app version the cloud accepts.
 */
public class XmAppVersion {

    private String version;

    public XmAppVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
