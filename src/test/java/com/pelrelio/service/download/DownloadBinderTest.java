/*
 * Tests the binder layer of the download service. Manager calls are written by hand into parcels
 * and sent through transact with codes 1 to 6: start, set the listener, then pause, resume, stop
 * and release, in the order the heard list records them. The listener's callbacks travel back
 * through OnDownloadPosListenerProxy. The first test talks to an anonymous manager and records
 * each call in heard. The others bind XmDownloadService, register the listener, and download a
 * recording of camera 101 into rec.mp4.
 */
package com.pelrelio.service.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.text.format.Time;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmRemoteFile;
import com.pelrelio.Answer;
import com.pelrelio.FreshApp;

import com.pelrelio.service.download.Interface.OnDownloadPosListener;
import com.pelrelio.service.download.model.DownloadAckInfo;
import com.pelrelio.service.download.model.DownloadInfo;
import com.pelrelio.service.download.proxy.OnDownloadPosListenerProxy;
import com.pelrelio.service.download.stub.IXmDownLoadManagerStub;
import com.pelrelio.service.download.stub.OnDownloadPosListenerStub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadBinderTest {
    /**
     * The interface token written first in every manager call.
     */
    private static final String MANAGER = "com.pelrelio.service.download.Interface.IXmDownLoadManager";
    private final List<String> heard = new ArrayList<>();
    /**
     * Set by the anonymous manager when call code 2 delivers a listener.
     */
    private OnDownloadPosListener registered;
    private final File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rec.mp4");

    @Rule
    public FreshApp freshApp = new FreshApp();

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
    private Parcel callManager(IBinder manager, int code, DownloadInfo info, IBinder binder) throws Exception {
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
        // startDownload's true comes back in the reply as the int 1.
        assertEquals(1, callManager(manager, 1, new DownloadInfo(7, "rec_0800.mp4", "/sdcard/rec_0800.mp4"), null).readInt());
        callManager(manager, 2, null, listener);
        // Codes 3 to 6 reach pause, resume, stop and release, as the expected list shows.
        for (int code = 3; code <= 6; code++) callManager(manager, code, null, null);

        // The listener stub attaches no interface, so the manager gets it through the proxy.
        assertTrue(registered instanceof OnDownloadPosListenerProxy);
        registered.onDownloadPos(new DownloadAckInfo(42));
        // A null DownloadAckInfo must pass through the proxy and arrive as null.
        registered.onDownloadPos(null);
        registered.onDownloadStart();
        registered.onDownloadComplete();
        registered.onDownloadStop();
        registered.onDownloadErr();

        assertEquals(Arrays.asList("start 7 rec_0800.mp4 /sdcard/rec_0800.mp4", "pause", "resume", "stop", "release",
                "pos 42", "pos null", "started", "complete", "stopped", "err"), heard);
    }

    /** Android binds the download service; the client hands it the listener. */
    private IBinder bind() throws Exception {
        // onBind is called directly on the created service, so no ServiceConnection is involved.
        IBinder service = Robolectric.buildService(XmDownloadService.class).create().get().onBind(new Intent());
        callManager(service, 2, null, listener);
        return service;
    }

    private XmRemoteFile recordingOf101() throws Exception {
        Time to = new Time();
        to.set(System.currentTimeMillis());
        Answer<List<XmRemoteFile>> files = new Answer<>();
        // Answer collects the asynchronous file list. The search ends now and starts from a
        // default Time, and the first recording found is used.
        FreshApp.login("alice@example.com", "alice123").xmGetRemoteDeviceListFromNet(101, new Time(), to, files);
        return files.get().get(0);
    }

    @Test
    public void aBoundClientDownloadsARecordingToItsPath() throws Exception {
        XmRemoteFile file = recordingOf101();
        IBinder service = bind();
        // The start succeeds (1), and one second of looper time runs the whole download.
        assertEquals(1, callManager(service, 1, new DownloadInfo(101, file.getFileName(), saved.getPath()), null).readInt());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Progress comes in five steps, and the saved file must be as long as the remote file's
        // reported size.
        assertEquals(Arrays.asList("started", "pos 21", "pos 42", "pos 64", "pos 85", "pos 100", "complete"), heard);
        assertEquals(file.getFileSize(), saved.length());
    }

    @Test
    public void anOfflineCameraGivesAnError() throws Exception {
        // A new SDK instance signed in only locally, with which camera 300 cannot be reached: the
        // download reports start and then an error.
        FreshApp.newSdk().xmLocalLogin(new Answer<XmAccount>());
        callManager(bind(), 1, new DownloadInfo(300, "rec_300_0.mp4", saved.getPath()), null);
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("started", "err"), heard);
    }

    @Test
    public void aStopMidwayEndsTheDownload() throws Exception {
        XmRemoteFile file = recordingOf101();
        IBinder service = bind();
        callManager(service, 1, new DownloadInfo(101, file.getFileName(), saved.getPath()), null);
        // 100 ms lets exactly one progress step (21) through before code 5 stops the download.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        callManager(service, 5, null, null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(Arrays.asList("started", "pos 21", "stopped"), heard);
        // The file keeps what was written before the stop: 4 << 20 bytes, which is 4 MiB.
        assertEquals(4 << 20, saved.length());
    }
}
