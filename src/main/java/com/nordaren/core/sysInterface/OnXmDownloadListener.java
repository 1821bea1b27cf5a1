/*
 * The receiver sets the pace: holding next back holds the transfer, so run next only once the part
 * is stored.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Answer of IXmSystem.xmDownloadRemoteFile, on the main thread: the recording's parts as the camera
 * sends them, each with the percent sent so far. The camera sends the next part when next is run.
 */
public interface OnXmDownloadListener {

    void onData(byte[] data, int percent, Runnable next);

    void onErr(XmErrInfo errInfo);
}
