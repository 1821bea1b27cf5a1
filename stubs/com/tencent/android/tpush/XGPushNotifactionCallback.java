package com.tencent.android.tpush;

/**
 * Stand-in for Tencent XG push's notification callback: the app registers one through
 * XGPushManager.setNotifactionCallback and builds the notification itself.
 */
public interface XGPushNotifactionCallback {
    void handleNotify(XGNotifaction notifaction);
}
