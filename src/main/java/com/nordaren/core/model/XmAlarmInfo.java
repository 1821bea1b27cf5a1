/*
 * Mutable holder of a state int and two int arrays. The arrays are stored and returned by
 * reference, so a caller's change to an array shows through the getters.
 */
package com.nordaren.core.model;

public class XmAlarmInfo {

    private int state;
    private int[] mode;
    private int[] reserve1;

    /**
     * The no-argument form leaves state at 0 and both arrays null.
     */
    public XmAlarmInfo() {
    }

    public XmAlarmInfo(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int[] getMode() {
        return mode;
    }

    public void setMode(int[] mode) {
        this.mode = mode;
    }

    public int[] getReserve1() {
        return reserve1;
    }

    public void setReserve1(int[] reserve1) {
        this.reserve1 = reserve1;
    }
}
