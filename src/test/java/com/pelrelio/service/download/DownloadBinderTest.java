package com.pelrelio.service.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;
import android.os.Parcel;

import com.pelrelio.service.download.Interface.OnDownloadPosListener;
import com.pelrelio.service.download.model.DownloadAckInfo;
import com.pelrelio.service.download.model.DownloadInfo;
import com.pelrelio.service.download.proxy.OnDownloadPosListenerProxy;
import com.pelrelio.service.download.stub.IXmDownLoadManagerStub;
import com.pelrelio.service.download.stub.OnDownloadPosListenerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadBinderTest {
    private static final String MANAGER = "com.pelrelio.service.download.Interface.IXmDownLoadManager";
    private final List<String> heard = new ArrayList<>();
    private OnDownloadPosListener registered;

    private final IXmDownLoadManagerStub manager = new IXmDownLoadManagerStub() {
        public boolean startDownload(DownloadInfo info) {
            heard.add("start " + info.getCameraId() + " " + info.getFileName() + " " + info.getSavePath());
            return true;
        }
        public void setOnDownloadPosListener(OnDownloadPosListener listener) { registered = listener; }
        public void pauseDownload() { heard.add("pause"); }
        public void resumeDownload() { heard.add("resume"); }
        public void stopDownload() { heard.add("stop"); }
        public void release() { heard.add("release"); }
    };

    private final OnDownloadPosListenerStub listener = new OnDownloadPosListenerStub() {
        public IBinder asBinder() { return this; }
        public void onDownloadPos(DownloadAckInfo info) { heard.add(info == null ? "pos null" : "pos " + info.getPos()); }
        public void onDownloadStart() { heard.add("started"); }
        public void onDownloadComplete() { heard.add("complete"); }
        public void onDownloadStop() { heard.add("stopped"); }
        public void onDownloadErr() { heard.add("err"); }
    };

    /** The manager has no proxy in the app, so its caller's parcels are written here. */
    private Parcel callManager(int code, DownloadInfo info, IBinder binder) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(MANAGER);
        if (info != null) info.writeToParcel(data, 0);
        if (binder != null) data.writeStrongBinder(binder);
        manager.transact(code, data, reply, 0);
        reply.readException();
        return reply;
    }

    @Test
    public void callsReachTheStubsWithTheirArguments() throws Exception {
        assertEquals(1, callManager(1, new DownloadInfo(7, "rec_0800.mp4", "/sdcard/rec_0800.mp4"), null).readInt());
        callManager(2, null, listener);
        for (int code = 3; code <= 6; code++) callManager(code, null, null);

        // The listener stub attaches no interface, so the manager gets it through the proxy.
        assertTrue(registered instanceof OnDownloadPosListenerProxy);
        registered.onDownloadPos(new DownloadAckInfo(42));
        registered.onDownloadPos(null);
        registered.onDownloadStart();
        registered.onDownloadComplete();
        registered.onDownloadStop();
        registered.onDownloadErr();

        assertEquals(Arrays.asList("start 7 rec_0800.mp4 /sdcard/rec_0800.mp4", "pause", "resume", "stop", "release",
                "pos 42", "pos null", "started", "complete", "stopped", "err"), heard);
    }
}
