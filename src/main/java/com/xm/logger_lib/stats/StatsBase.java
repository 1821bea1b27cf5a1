/*
 * Every event passes its key/values into applyParams, which does nothing here, so a subclass that
 * overrides it sees every event; finish always returns true.
 */
package com.xm.logger_lib.stats;

import com.xm.logger_lib.KeyValue;

/**
 * Base of the play statistics: every event's key/values go through applyParams.
 */
public class StatsBase {
    protected void applyParams(KeyValue... keyValues) {
    }

    public void startPlay(KeyValue... keyValues) {
        applyParams(keyValues);
    }

    public boolean finish(boolean isTimeOut, KeyValue... keyValues) {
        applyParams(keyValues);
        return true;
    }

    public boolean isWaitingForDraw() {
        return false;
    }
}
