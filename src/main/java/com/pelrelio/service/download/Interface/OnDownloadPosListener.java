/*
 * Callback interface the service calls across the binder: start once a download is accepted, pos
 * for each part received, then complete, stop or err to end it.
 */
package com.pelrelio.service.download.Interface;

import android.os.IInterface;
import android.os.RemoteException;

import com.pelrelio.service.download.model.DownloadAckInfo;

/**
 * Download progress and state back to the client; OnDownloadPosListenerStub dispatches them as
 * codes 1 to 5.
 */
public interface OnDownloadPosListener extends IInterface {
    /**
     * info carries the percent received so far.
     */
    void onDownloadPos(DownloadAckInfo info) throws RemoteException;

    void onDownloadStart() throws RemoteException;

    void onDownloadComplete() throws RemoteException;

    void onDownloadStop() throws RemoteException;

    void onDownloadErr() throws RemoteException;
}
