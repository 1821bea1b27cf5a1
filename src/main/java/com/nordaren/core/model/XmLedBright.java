/*
 * Holds a mode, a single value and an array. mode and values have setters, while value is fixed at
 * construction. The array is kept by reference, and what each position means follows the class
 * comment.
 */
package com.nordaren.core.model;

/**
 * A camera's LED light: mode 0 manual, 1 auto, 2 infrared (PIR), 3 timer. values[0] is the
 * brightness, values[1] the PIR hold time in seconds, values[2]/values[3] the timer begin and end
 * in seconds of the day. value is the single brightness that older firmware reports.
 */
public class XmLedBright {

    private int mode;
    private int value;
    /**
     * For example, a timer from 08:00 to 20:00 is values[2] = 28800 and values[3] = 72000 (8 ×
     * 3600 and 20 × 3600).
     */
    private int[] values;

    public XmLedBright(int mode, int value, int[] values) {
        this.mode = mode;
        this.value = value;
        this.values = values;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getValue() {
        return value;
    }

    public int[] getValues() {
        return values;
    }

    public void setValues(int[] values) {
        this.values = values;
    }
}
