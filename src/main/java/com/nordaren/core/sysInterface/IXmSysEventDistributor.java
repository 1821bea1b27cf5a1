/*
 * Declares the registry that passes SDK events out to app listeners, with one register method per
 * event. Only the alarm, device-deleted, playback-complete, alarm-download and connect-state
 * events have an unregister method. Init, login, logout, password-change and native-crash
 * listeners cannot be removed once added, so register them once rather than once per screen.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.event.XmSysEvent;

/**
 * Keeps any number of listeners per event; each registered listener hears every event of its kind.
 */
public interface IXmSysEventDistributor {

    void registerOnInitedListener(XmSysEvent.OnInitedListener listener);

    void registerOnLoginedListener(XmSysEvent.OnLoginedListener listener);

    void registerOnLogoutedListener(XmSysEvent.OnLogoutedListener listener);

    void registerOnPswModifyListener(XmSysEvent.OnPswModifyListener listener);

    void registerOnNativeCrashListener(XmSysEvent.OnNativeCrashListener listener);

    /**
     * Pair with unregisterOnAlarmListener when the listener's owner goes away.
     */
    void registerOnAlarmListener(XmSysEvent.OnAlarmListener listener);

    void unregisterOnAlarmListener(XmSysEvent.OnAlarmListener listener);

    void registerOnDevDeleteListener(XmSysEvent.OnDevDeleteListener listener);

    void unregisterOnDevDeleteListener(XmSysEvent.OnDevDeleteListener listener);

    void registerOnPlaybackCompleteListener(XmSysEvent.OnPlaybackCompleteListener listener);

    void unregisterOnPlaybackCompleteListener(XmSysEvent.OnPlaybackCompleteListener listener);

    void registerOnAlarmDownListener(XmSysEvent.OnAlarmDownListener listener);

    void unregisterOnAlarmDownListener(XmSysEvent.OnAlarmDownListener listener);

    void registerOnXmMgrConnectStateChangeListener(OnXmMgrConnectStateChangeListener listener);

    void unregisterOnXmMgrConnectStateChangeListener(OnXmMgrConnectStateChangeListener listener);
}
