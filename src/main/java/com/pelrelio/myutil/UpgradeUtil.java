/*
 * Both checks build the same market intent, so offering the upgrade and launching it always agree.
 */
package com.pelrelio.myutil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * An upgrade is taken from the app market: it is offered only where a market app can open the
 * app's page.
 */
public class UpgradeUtil {

    private static Intent marketIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK lets a context that is not an activity start the market.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static boolean isUpgradeSupported(Context context) {
        return marketIntent(context).resolveActivity(context.getPackageManager()) != null;
    }

    public static void openMarket(Context context) {
        Intent intent = marketIntent(context);
        // Checked again before launching, because startActivity throws when nothing can handle the
        // intent.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
