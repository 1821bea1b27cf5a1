/*
 * Binder interface a client uses to drive one download: start it with a DownloadInfo, register a
 * listener for progress, then pause, resume or stop, and release at the end.
 */
package com.pelrelio.service.download.Interface;

import android.os.IInterface;
import android.os.RemoteException;

import com.pelrelio.service.download.model.DownloadInfo;

/**
 * The download service's calls; IXmDownLoadManagerStub dispatches them as codes 1 to 6.
 */
public interface IXmDownLoadManager extends IInterface {
    /**
     * The boolean tells whether the download was taken on.
     */
    boolean startDownload(DownloadInfo info) throws RemoteException;

    void setOnDownloadPosListener(OnDownloadPosListener listener) throws RemoteException;

    void pauseDownload() throws RemoteException;

    void resumeDownload() throws RemoteException;

    void stopDownload() throws RemoteException;

    void release() throws RemoteException;
}
