/*
 * Gives the app's services a common base whose onBind always returns null, so no client can bind.
 */
package com.pelrelio.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's services. They are started, not bound.
 */
public class BaseService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
