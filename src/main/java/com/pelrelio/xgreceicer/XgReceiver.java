/*
 * Turns any broadcast it receives into a start of this package's launch activity, copying over
 * only the string extra "detail".
 */
package com.pelrelio.xgreceicer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Gets a tapped push notification and opens the app at its launcher screen, which goes on to the
 * main screen when an account is logged in. The notification's "detail" ("call" or "alarm") is
 * passed on.
 */
public class XgReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With no launch intent there is no launcher activity, so nothing is started.
        if (launch == null) {
            return;
        }
        // NEW_TASK is needed to start an activity from a receiver's context; SINGLE_TOP reuses the
        // launch activity when it is already on top.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (intent.hasExtra("detail")) {
            launch.putExtra("detail", intent.getStringExtra("detail"));
        }
        context.startActivity(launch);
    }
}
