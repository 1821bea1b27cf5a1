/*
 * Gives the play tests a fresh SDK logged in to an account, with the Android clock first set to
 * the JVM's wall-clock time so both clocks agree.
 */
package com.pelrelio.activity.play;

import android.os.SystemClock;

import com.nordaren.core.sysInterface.IXmSystem;
import com.pelrelio.FreshApp;

/**
 * Test support: a fresh SDK (as in a new process) with an account logged in.
 */
public final class PlayScreens {

    /**
     * account null logs in as the demo user. The host's clock (which android.text.format.Time
     * reads) is set to the wall clock that the app's own classes read.
     */
    public static IXmSystem login(String account, String password) throws Exception {
        // Without this, Time values that the screen builds and times computed from
        // System.currentTimeMillis() could fall on different instants.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        return FreshApp.login(account, password);
    }
}
