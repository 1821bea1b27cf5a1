/*
 * Keeps apart the two failures a caller can act on, no storage card and no such picture, from
 * every other error in onErr.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Answer of IXmInfoManager.xmDownloadAlarmPic, on the main thread. onSuccess means the camera has
 * begun sending the picture; its progress and end arrive as XmSysEvent.OnAlarmDownListener events.
 */
public interface OnXmAlarmDownloadListener {

    void onErr(XmErrInfo errInfo);

    void onSuccess();

    void onTfCardNotExist();

    void onPicNotExist();
}
