/*
 * Immutable holder of one int index, stored by the constructor as given.
 */
package com.nordaren.core.model;

/**
 * The camera's time zone as an index into the app's time zone list.
 */
public class XmTimezone {

    private int zoneType;

    public XmTimezone(int zoneType) {
        this.zoneType = zoneType;
    }

    public int getZoneType() {
        return zoneType;
    }
}
