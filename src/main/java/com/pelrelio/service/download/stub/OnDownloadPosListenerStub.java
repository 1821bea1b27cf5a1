/*
 * Receiving side of the download progress callback. Codes 1 to 5 map to the abstract
 * onDownloadPos, start, complete, stop and error callbacks, each checked against the listener
 * descriptor before it is called. asInterface turns a binder into an OnDownloadPosListener, either
 * the local object or an OnDownloadPosListenerProxy that sends calls over the binder.
 */
package com.pelrelio.service.download.stub;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.pelrelio.service.download.Interface.OnDownloadPosListener;
import com.pelrelio.service.download.proxy.OnDownloadPosListenerProxy;
import com.pelrelio.service.download.model.DownloadAckInfo;

public abstract class OnDownloadPosListenerStub extends Binder implements OnDownloadPosListener {
    public OnDownloadPosListenerStub() {
    }

    public static OnDownloadPosListener asInterface(IBinder obj) {
        // A null binder yields a null listener rather than a proxy.
        if(obj == null) {
            return null;
        } else {
            IInterface iin = obj.queryLocalInterface("com.pelrelio.service.download.Interface.OnDownloadPosListener");
            // The local object is used only if queryLocalInterface returns an
            // OnDownloadPosListener for this descriptor; otherwise every call goes through the
            // proxy.
            return iin != null && iin instanceof OnDownloadPosListener ?(OnDownloadPosListener)iin: new OnDownloadPosListenerProxy(obj);
        }
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch(code) {
            case 1:
                data.enforceInterface("com.pelrelio.service.download.Interface.OnDownloadPosListener");
                // A leading int of 1 means a DownloadAckInfo follows; any other value passes null
                // to the callback.
                this.onDownloadPos(1 == data.readInt()? DownloadAckInfo.CREATOR.createFromParcel(data): null);
                reply.writeNoException();
                return true;
            case 2:
                data.enforceInterface("com.pelrelio.service.download.Interface.OnDownloadPosListener");
                this.onDownloadStart();
                reply.writeNoException();
                return true;
            case 3:
                data.enforceInterface("com.pelrelio.service.download.Interface.OnDownloadPosListener");
                this.onDownloadComplete();
                reply.writeNoException();
                return true;
            case 4:
                data.enforceInterface("com.pelrelio.service.download.Interface.OnDownloadPosListener");
                this.onDownloadStop();
                reply.writeNoException();
                return true;
            case 5:
                data.enforceInterface("com.pelrelio.service.download.Interface.OnDownloadPosListener");
                this.onDownloadErr();
                reply.writeNoException();
                return true;
            // The descriptor query: the reply is the descriptor, with no interface check.
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("com.pelrelio.service.download.Interface.OnDownloadPosListener");
                return true;
        }
        // Codes outside 1 to 5, other than the descriptor query, fall through to the Binder
        // default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
