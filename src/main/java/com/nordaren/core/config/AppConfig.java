/*
 * Process-wide mutable statics: appType stores the int value of an XmAppType rather than the enum
 * constant itself.
 */
package com.nordaren.core.config;

import com.nordaren.core.model.XmAppType;

/**
 * The app the SDK serves; CacheKeyUtils builds its keys from it.
 */
public class AppConfig {

    public static int appType = XmAppType.PELRELIO.value;

    public static String prefix = "";
}
