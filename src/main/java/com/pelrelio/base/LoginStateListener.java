/*
 * Keeps the auto-login flag and the last account in SharedPreferences in step with account events
 * from the system event distributor. After registerListeners, a login sets the flag and records
 * the account, and a password change clears the flag. A logout clears it unless clearAutoLogin was
 * switched off.
 */
package com.pelrelio.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.sys.XmSystemProvider;
import com.nordaren.core.sysInterface.IXmSystem;

public class LoginStateListener implements XmSysEvent.OnLogoutedListener, XmSysEvent.OnLoginedListener, XmSysEvent.OnPswModifyListener {

    public Context appContext;

    /**
     * Static, so the switch is shared by every instance; it starts true.
     */
    public static boolean clearAutoLogin = true;

    public static void setClearAutoLogin(boolean clear) {
        clearAutoLogin = clear;
    }

    public LoginStateListener(Context context) {
        // Only the application context is kept, so an activity passed in isn't retained.
        appContext = context.getApplicationContext();
    }

    public void registerListeners() {
        // No events arrive until this is called; PelrelioApplication calls it once, right after
        // construction.
        IXmSystem system = XmSystemProvider.getSystem();
        system.xmGetSysEventDistributor().registerOnLogoutedListener(this);
        system.xmGetSysEventDistributor().registerOnLoginedListener(this);
        system.xmGetSysEventDistributor().registerOnPswModifyListener(this);
    }

    @Override
    public void onPswModify(String username) {
        // commit writes synchronously, so the cleared flag is on disk before the handler returns.
        appContext.getSharedPreferences("SHAREDPERENCES_NAME", 0).edit().putBoolean(AppConstants.autoLoginKey, false).commit();
    }

    @Override
    public void onLogouted(String username, String userId) {
        SharedPreferences sp = appContext.getSharedPreferences("SHAREDPERENCES_NAME", 0);

        if (clearAutoLogin) {
            sp.edit().putBoolean(AppConstants.autoLoginKey, false).commit();
        }
    }

    @Override
    public void onLogined(String username, String userId) {

        SharedPreferences sp = appContext.getSharedPreferences("SHAREDPERENCES_NAME",0);
        // username must be non-null. A "_local_" login leaves both auto-login and the last
        // account unchanged. The write is asynchronous (apply), unlike the synchronous commit used
        // by the other handlers.
        if (!username.equals("_local_")) {
            sp.edit().putBoolean(AppConstants.autoLoginKey,true).putString(AppConstants.lastLoginAccountKey,username).apply();
        }




    }


}
