/*
 * Holds two int arrays, kept by reference and exposed only through getters; Serializable lets the
 * object go through Java serialization.
 */
package com.nordaren.core.model;

import java.io.Serializable;

/**
 * A camera's motion detection area. region holds left, top, right, bottom and the sensitivity;
 * panoranic the left, top, right and bottom of the area in the panoramic picture.
 */
public class XmMotionParam implements Serializable {

    /**
     * For example, {0, 0, 100, 100, 50} is left 0, top 0, right 100, bottom 100, sensitivity 50.
     */
    private int[] region;
    private int[] panoranic;

    public XmMotionParam(int[] region, int[] panoranic) {
        this.region = region;
        this.panoranic = panoranic;
    }

    public int[] getRegion() {
        return region;
    }

    public int[] getPanoranic() {
        return panoranic;
    }
}
