/*
 * Server side of the download manager binder. It decodes transaction codes 1 to 6 into calls on
 * the abstract IXmDownLoadManager methods that a subclass implements, and writes the replies. The
 * constructor attaches this object under the interface descriptor, so a same-process
 * queryLocalInterface call returns it directly. Each code first checks the descriptor, then calls
 * its method and writes the no-exception marker, plus an int result for startDownload.
 */
package com.pelrelio.service.download.stub;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.pelrelio.service.download.Interface.IXmDownLoadManager;
import com.pelrelio.service.download.model.DownloadInfo;

public abstract class IXmDownLoadManagerStub extends Binder implements IXmDownLoadManager {
    public IXmDownLoadManagerStub() {
        this.attachInterface(this, "com.pelrelio.service.download.Interface.IXmDownLoadManager");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean result;
        switch(code) {
            case 1:
                data.enforceInterface("com.pelrelio.service.download.Interface.IXmDownLoadManager");
                // DownloadInfo is read straight from the parcel with no leading null flag, so the
                // sender must always write one.
                result = this.startDownload(DownloadInfo.CREATOR.createFromParcel(data));
                reply.writeNoException();
                // The boolean is encoded as an int: true becomes 1 and false becomes 0.
                reply.writeInt(result ?1:0);
                return true;
            case 2:
                data.enforceInterface("com.pelrelio.service.download.Interface.IXmDownLoadManager");
                // The listener binder is converted with asInterface; a null binder sets a null
                // listener.
                this.setOnDownloadPosListener(OnDownloadPosListenerStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 3:
                data.enforceInterface("com.pelrelio.service.download.Interface.IXmDownLoadManager");
                this.pauseDownload();
                reply.writeNoException();
                return true;
            case 4:
                data.enforceInterface("com.pelrelio.service.download.Interface.IXmDownLoadManager");
                this.resumeDownload();
                reply.writeNoException();
                return true;
            case 5:
                data.enforceInterface("com.pelrelio.service.download.Interface.IXmDownLoadManager");
                this.stopDownload();
                reply.writeNoException();
                return true;
            case 6:
                data.enforceInterface("com.pelrelio.service.download.Interface.IXmDownLoadManager");
                this.release();
                reply.writeNoException();
                return true;
            // The descriptor query. It answers without enforceInterface.
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("com.pelrelio.service.download.Interface.IXmDownLoadManager");
                return true;
            default:
                // Unknown codes go to the Binder default handling.
                return super.onTransact(code, data, reply, flags);
        }
    }

}
