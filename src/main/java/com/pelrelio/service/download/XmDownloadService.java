/*
 * Hosts one manager per service instance and returns it for every bind, so all bound clients share
 * its single download and listener.
 */
package com.pelrelio.service.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The recording download service. Android binds it; a client calls IXmDownLoadManager through the
 * binder it returns.
 */
public class XmDownloadService extends Service {
    private final XmDownLoadManager manager = new XmDownLoadManager();

    @Override
    public IBinder onBind(Intent intent) {
        return manager;
    }
}
