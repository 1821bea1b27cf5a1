/*
 * Client-side proxy for the listener binder. Every method writes the interface token and any
 * argument into a Parcel, sends it to the remote with its transaction code, then reads back any
 * exception raised on the other side. The codes must match those the stub dispatches: 1 pos, 2
 * start, 3 complete, 4 stop, 5 err.
 */
package com.pelrelio.service.download.proxy;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.pelrelio.service.download.Interface.OnDownloadPosListener;
import com.pelrelio.service.download.model.DownloadAckInfo;

/**
 * Calling side of OnDownloadPosListener: each call goes to the remote stub as its code 1 to 5.
 */
public class OnDownloadPosListenerProxy implements OnDownloadPosListener {
    /**
     * Written as the interface token at the head of every call, for the receiving side to check.
     */
    private static final String DESCRIPTOR = "com.pelrelio.service.download.Interface.OnDownloadPosListener";
    private final IBinder remote;

    public OnDownloadPosListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * A leading 1 means a DownloadAckInfo follows, 0 stands for null.
     */
    @Override
    public void onDownloadPos(DownloadAckInfo info) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (info != null) {
                data.writeInt(1);
                info.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // Flag 0 makes the call wait for the reply, so readException can rethrow what the
            // remote threw.
            remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            // Both parcels go back to the pool whether or not the call threw.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onDownloadStart() throws RemoteException {
        call(2);
    }

    @Override
    public void onDownloadComplete() throws RemoteException {
        call(3);
    }

    @Override
    public void onDownloadStop() throws RemoteException {
        call(4);
    }

    @Override
    public void onDownloadErr() throws RemoteException {
        call(5);
    }

    /**
     * The four state calls carry no argument, only the token and their code.
     */
    private void call(int code) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
