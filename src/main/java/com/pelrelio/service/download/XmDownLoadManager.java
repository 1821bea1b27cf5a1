/*
 * Runs in the service as the binder stub. Its calls and the SDK's callbacks into Download all take
 * the manager's lock, so the fields change one thread at a time. startDownload makes a Download
 * that owns the output file and is the SDK's listener. Each onData writes a part, then asks for
 * the next one, holds the ask while paused, or ends at 100 percent. end, reached on completion,
 * stop or error, closes the file and clears download, which turns away any late callback from that
 * Download.
 */
package com.pelrelio.service.download;

import android.os.RemoteException;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystemProvider;
import com.nordaren.core.sysInterface.OnXmDownloadListener;
import com.nordaren.utils.log.XmLog;
import com.pelrelio.service.download.Interface.OnDownloadPosListener;
import com.pelrelio.service.download.model.DownloadAckInfo;
import com.pelrelio.service.download.model.DownloadInfo;
import com.pelrelio.service.download.stub.IXmDownLoadManagerStub;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The download service's calls: one recording at a time, fetched through the SDK part by part and
 * written to its save path. The camera sends a part when it is asked for it, so a pause holds the
 * next ask back until resume.
 */
class XmDownLoadManager extends IXmDownLoadManagerStub {
    private static final String TAG = "XmDownLoadManager";

    /**
     * The one client listener; while it is null, progress and state are dropped.
     */
    private OnDownloadPosListener listener;
    /**
     * Non-null exactly while a download is under way; SDK callbacks check it to know whether they
     * are still wanted.
     */
    private Download download;
    /**
     * Read in onData: while true, the next part's request is stored rather than sent.
     */
    private boolean paused;

    /** False when a download is under way or the save path can't be written. */
    @Override
    public synchronized boolean startDownload(DownloadInfo info) throws RemoteException {
        if (download != null) {
            return false;
        }
        try {
            // Opening the stream creates or truncates the save file before anything is asked of
            // the camera.
            download = new Download(info.getSavePath());
        } catch (FileNotFoundException e) {
            return false;
        }
        paused = false;
        if (listener != null) {
            // The client hears start before the SDK is called, so start comes before any progress.
            listener.onDownloadStart();
        }
        // The Download is both the owner of the file and the SDK's listener for it.
        XmSystemProvider.getSystem().xmDownloadRemoteFile(info.getCameraId(), info.getFileName(), download);
        return true;
    }

    @Override
    public synchronized void setOnDownloadPosListener(OnDownloadPosListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void pauseDownload() {
        paused = true;
    }

    @Override
    public synchronized void resumeDownload() {
        paused = false;
        // A request is held only if a part arrived while paused. Resuming before that just clears
        // the flag, and the next onData sends its ask directly.
        if (download != null && download.next != null) {
            download.next.run();
            download.next = null;
        }
    }

    @Override
    public synchronized void stopDownload() throws RemoteException {
        // Stopping with nothing under way sends no onDownloadStop.
        if (download != null) {
            end();
            if (listener != null) {
                listener.onDownloadStop();
            }
        }
    }

    @Override
    public synchronized void release() throws RemoteException {
        // Stops first, so a listener still hears onDownloadStop, then drops the listener.
        stopDownload();
        listener = null;
    }

    /** The download under way ends: its file is closed and no more of its parts are taken. */
    private void end() {
        try {
            download.out.close();
        } catch (IOException e) {
            XmLog.error(TAG, "close: " + e);
        }
        download = null;
    }

    private class Download implements OnXmDownloadListener {
        private final FileOutputStream out;
        /** Asks the camera for the next part; held while paused. */
        private Runnable next;

        Download(String savePath) throws FileNotFoundException {
            out = new FileOutputStream(savePath);
        }

        @Override
        public void onData(byte[] data, int percent, Runnable next) {
            synchronized (XmDownLoadManager.this) {
                // Callbacks for a Download that was stopped, failed or replaced are ignored, and
                // their part is not written.
                if (download != this) {
                    return;
                }
                try {
                    out.write(data);
                } catch (IOException e) {
                    XmLog.error(TAG, "write: " + e);
                    // A write failure ends the download through the error path, so the client gets
                    // onDownloadErr.
                    onErr(null);
                    return;
                }
                // At 100 the file is closed and no further part is asked for.
                if (percent == 100) {
                    end();
                } else if (paused) {
                    // Kept for resumeDownload to run; nothing more is asked of the camera until
                    // then.
                    this.next = next;
                } else {
                    next.run();
                }
                try {
                    if (listener != null) {
                        // Progress is reported after the next part is asked for. Example: a part
                        // at 40 percent while not paused is written, the next part is requested,
                        // and then the client gets pos 40.
                        listener.onDownloadPos(new DownloadAckInfo(percent));
                        if (percent == 100) {
                            listener.onDownloadComplete();
                        }
                    }
                } catch (RemoteException e) {
                    // A client that is gone does not stop the download; the file keeps being
                    // written.
                    XmLog.error(TAG, "client gone: " + e);
                }
            }
        }

        @Override
        public void onErr(XmErrInfo errInfo) {
            synchronized (XmDownLoadManager.this) {
                if (download != this) {
                    return;
                }
                // errInfo is not passed on; the client only learns that the download failed.
                end();
                try {
                    if (listener != null) {
                        listener.onDownloadErr();
                    }
                } catch (RemoteException e) {
                    XmLog.error(TAG, "client gone: " + e);
                }
            }
        }
    }
}
