/*
 * Listens for the SDK's login and logout events and mirrors the session into one preference flag.
 * init must run once to register both listeners with the system's event distributor. After that,
 * every event rewrites the flag.
 */
package com.pelrelio.base;

import android.content.Context;

import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.sys.XmSystemProvider;
import com.nordaren.core.sysInterface.IXmSystem;

/**
 * Keeps "sp_key_alarm_logout" true while an account is logged in and false after a logout; the
 * push handlers show alarm notifications only while it is true.
 */
public class MessageManager implements XmSysEvent.OnLoginedListener, XmSysEvent.OnLogoutedListener {

    private final Context appContext;

    public MessageManager(Context context) {
        // Keeps the application context, so the manager does not hold on to the caller's activity.
        appContext = context.getApplicationContext();
    }

    public void init() {
        IXmSystem system = XmSystemProvider.getSystem();
        system.xmGetSysEventDistributor().registerOnLoginedListener(this);
        system.xmGetSysEventDistributor().registerOnLogoutedListener(this);
    }

    @Override
    public void onLogined(String userName, String userId) {
        setAlarmEnabled(true);
    }

    @Override
    public void onLogouted(String username, String userId) {
        setAlarmEnabled(false);
    }

    private void setAlarmEnabled(boolean enabled) {
        // Mode 0 makes the file private. commit writes synchronously, so the flag is stored before
        // the event callback returns.
        appContext.getSharedPreferences("SHAREDPERENCES_NAME", 0).edit()
                .putBoolean("sp_key_alarm_logout", enabled).commit();
    }
}
