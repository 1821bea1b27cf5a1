/*
 * Mutable holder of the firmware string only; version is null until setVersion is called.
 */
package com.nordaren.core.model;

public class XmWifi {

    /** The camera's firmware string, e.g. "IPC_2017_V3.06.01". */
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
