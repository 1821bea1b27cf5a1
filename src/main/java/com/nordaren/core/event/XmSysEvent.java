/*
 * Groups the SDK's callback interfaces as nested types, one per event kind, each with a single
 * method except the alarm-picture download listener, which has three. The interfaces carry only
 * the data handed to them: a username and an id as strings for login and logout, a camera id for
 * deletion, a log path for a native crash, and model objects for alarms and finished playback.
 */
package com.nordaren.core.event;

import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmRemotePlayOver;

/**
 * Listeners of the SDK's events, registered on IXmSysEventDistributor and called on the main thread.
 */
public class XmSysEvent {

    public interface OnInitedListener {
        void onInited();
    }

    public interface OnLoginedListener {
        void onLogined(String username, String userId);
    }

    public interface OnLogoutedListener {
        void onLogouted(String username, String userId);
    }

    public interface OnPswModifyListener {
        void onPswModify(String username);
    }

    public interface OnNativeCrashListener {
        void onNativeCrash(String logPath);
    }

    public interface OnAlarmListener {
        void onAlarm(XmAlarm alarm);
    }

    public interface OnDevDeleteListener {
        void onDeviceDeleted(int cameraId);
    }

    public interface OnPlaybackCompleteListener {
        void onPlaybackComplete(XmRemotePlayOver playOver);
    }

    /**
     * Progress of an alarm picture that IXmInfoManager.xmDownloadAlarmPic asked for.
     */
    public interface OnAlarmDownListener {
        void onDownloadStart();

        void onDownloadProgress(int progress);

        void onDownloadSuccess();
    }
}
