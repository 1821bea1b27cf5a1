package com.tencent.android.tpush;

/**
 * Stand-in for Tencent XG push's manager. It keeps the notification callback the app registers;
 * a push reaches the app when a run hands it to onNotifactionArrived, as the push service does on a
 * device.
 */
public class XGPushManager {
    private static XGPushNotifactionCallback notifactionCallback;

    public static void setNotifactionCallback(XGPushNotifactionCallback callback) {
        notifactionCallback = callback;
    }

    /**
     * Delivers one push: the registered callback gets it, or nobody when none is registered.
     * Returns whether a callback took it.
     */
    public static boolean onNotifactionArrived(XGNotifaction notifaction) {
        XGPushNotifactionCallback callback = notifactionCallback;
        if (callback == null) {
            return false;
        }
        callback.handleNotify(notifaction);
        return true;
    }
}
