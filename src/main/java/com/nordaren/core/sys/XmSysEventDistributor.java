/*
 * Each dispatch method walks one list and calls its listeners directly on the thread that called
 * it. The lists are CopyOnWriteArrayList, so a listener may register or unregister listeners,
 * itself included, during a dispatch; the running loop keeps the snapshot it started with, and the
 * change applies from the next dispatch. All registration goes through add. Unregistering exists
 * only for alarm, device deletion, playback completion, download and connection listeners, so the
 * other five kinds stay registered for the life of the distributor.
 */
package com.nordaren.core.sys;

import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmRemotePlayOver;
import com.nordaren.core.sysInterface.IXmSysEventDistributor;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers listeners per event and hands each event to every listener of its kind, in the order
 * they were registered. A listener registered twice hears an event once.
 */
public class XmSysEventDistributor implements IXmSysEventDistributor {

    /**
     * Each list is final, so only its contents ever change. Every registration copies the whole
     * list, which suits rare registration and frequent dispatch.
     */
    private final List<XmSysEvent.OnInitedListener> initedListeners = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.OnLoginedListener> loginedListeners = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.OnLogoutedListener> logoutedListeners = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.OnPswModifyListener> pswModifyListeners = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.OnNativeCrashListener> nativeCrashListeners = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.OnAlarmListener> alarmListeners = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.OnDevDeleteListener> devDeleteListeners = new CopyOnWriteArrayList<>();
    private final List<XmSysEvent.OnPlaybackCompleteListener> playbackCompleteListeners = new CopyOnWriteArrayList<>();
    /**
     * One list serves the three download dispatches.
     */
    private final List<XmSysEvent.OnAlarmDownListener> alarmDownListeners = new CopyOnWriteArrayList<>();
    /**
     * Connection-state listeners are a type outside XmSysEvent but are kept and deduplicated in
     * the same way.
     */
    private final List<OnXmMgrConnectStateChangeListener> mgrConnectListeners = new CopyOnWriteArrayList<>();

    /**
     * Null is ignored, so the dispatch loops never call through null; duplicates are judged by
     * equals, through contains.
     */
    private static <T> void add(List<T> listeners, T listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void registerOnInitedListener(XmSysEvent.OnInitedListener listener) {
        add(initedListeners, listener);
    }

    @Override
    public void registerOnLoginedListener(XmSysEvent.OnLoginedListener listener) {
        add(loginedListeners, listener);
    }

    @Override
    public void registerOnLogoutedListener(XmSysEvent.OnLogoutedListener listener) {
        add(logoutedListeners, listener);
    }

    @Override
    public void registerOnPswModifyListener(XmSysEvent.OnPswModifyListener listener) {
        add(pswModifyListeners, listener);
    }

    @Override
    public void registerOnNativeCrashListener(XmSysEvent.OnNativeCrashListener listener) {
        add(nativeCrashListeners, listener);
    }

    @Override
    public void registerOnAlarmListener(XmSysEvent.OnAlarmListener listener) {
        add(alarmListeners, listener);
    }

    @Override
    public void unregisterOnAlarmListener(XmSysEvent.OnAlarmListener listener) {
        // Removing a listener that was never registered, or null, changes nothing.
        alarmListeners.remove(listener);
    }

    @Override
    public void registerOnDevDeleteListener(XmSysEvent.OnDevDeleteListener listener) {
        add(devDeleteListeners, listener);
    }

    @Override
    public void unregisterOnDevDeleteListener(XmSysEvent.OnDevDeleteListener listener) {
        devDeleteListeners.remove(listener);
    }

    @Override
    public void registerOnPlaybackCompleteListener(XmSysEvent.OnPlaybackCompleteListener listener) {
        add(playbackCompleteListeners, listener);
    }

    @Override
    public void unregisterOnPlaybackCompleteListener(XmSysEvent.OnPlaybackCompleteListener listener) {
        playbackCompleteListeners.remove(listener);
    }

    @Override
    public void registerOnAlarmDownListener(XmSysEvent.OnAlarmDownListener listener) {
        add(alarmDownListeners, listener);
    }

    @Override
    public void unregisterOnAlarmDownListener(XmSysEvent.OnAlarmDownListener listener) {
        alarmDownListeners.remove(listener);
    }

    @Override
    public void registerOnXmMgrConnectStateChangeListener(OnXmMgrConnectStateChangeListener listener) {
        add(mgrConnectListeners, listener);
    }

    @Override
    public void unregisterOnXmMgrConnectStateChangeListener(OnXmMgrConnectStateChangeListener listener) {
        mgrConnectListeners.remove(listener);
    }

    /**
     * Listeners run on the caller's thread, so the main-thread delivery that XmSysEvent describes
     * holds only if dispatch is called on the main thread. A listener that throws ends the loop:
     * the exception reaches the caller, and later listeners miss that event. The same holds for
     * every dispatch method below.
     */
    public void dispatchInited() {
        for (XmSysEvent.OnInitedListener listener : initedListeners) {
            listener.onInited();
        }
    }

    /**
     * username and userId are passed on as given; the id is a String here, although XmAccount
     * holds it as an int.
     */
    public void dispatchLogined(String username, String userId) {
        for (XmSysEvent.OnLoginedListener listener : loginedListeners) {
            listener.onLogined(username, userId);
        }
    }

    public void dispatchLogouted(String username, String userId) {
        for (XmSysEvent.OnLogoutedListener listener : logoutedListeners) {
            listener.onLogouted(username, userId);
        }
    }

    public void dispatchPswModify(String username) {
        for (XmSysEvent.OnPswModifyListener listener : pswModifyListeners) {
            listener.onPswModify(username);
        }
    }

    public void dispatchNativeCrash(String logPath) {
        for (XmSysEvent.OnNativeCrashListener listener : nativeCrashListeners) {
            listener.onNativeCrash(logPath);
        }
    }

    /**
     * The same mutable XmAlarm goes to every listener in turn.
     */
    public void dispatchAlarm(XmAlarm alarm) {
        for (XmSysEvent.OnAlarmListener listener : alarmListeners) {
            listener.onAlarm(alarm);
        }
    }

    public void dispatchDeviceDeleted(int cameraId) {
        for (XmSysEvent.OnDevDeleteListener listener : devDeleteListeners) {
            listener.onDeviceDeleted(cameraId);
        }
    }

    public void dispatchPlaybackComplete(XmRemotePlayOver playOver) {
        for (XmSysEvent.OnPlaybackCompleteListener listener : playbackCompleteListeners) {
            listener.onPlaybackComplete(playOver);
        }
    }

    /**
     * The three download dispatches share one list and carry no download id, so every
     * OnAlarmDownListener hears the start, progress and success of every download.
     */
    public void dispatchAlarmDownStart() {
        for (XmSysEvent.OnAlarmDownListener listener : alarmDownListeners) {
            listener.onDownloadStart();
        }
    }

    public void dispatchAlarmDownProgress(int progress) {
        for (XmSysEvent.OnAlarmDownListener listener : alarmDownListeners) {
            listener.onDownloadProgress(progress);
        }
    }

    public void dispatchAlarmDownSuccess() {
        for (XmSysEvent.OnAlarmDownListener listener : alarmDownListeners) {
            listener.onDownloadSuccess();
        }
    }

    /**
     * connected is passed unchanged to onChange.
     */
    public void dispatchMgrConnectStateChange(boolean connected) {
        for (OnXmMgrConnectStateChangeListener listener : mgrConnectListeners) {
            listener.onChange(connected);
        }
    }
}
