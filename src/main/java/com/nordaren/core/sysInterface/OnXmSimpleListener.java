/*
 * Like OnXmListener, but onSuc carries nothing; failures still arrive as an XmErrInfo.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Answer of an SDK request that returns no value. The SDK calls it on the main thread.
 */
public interface OnXmSimpleListener {

    void onSuc();

    void onErr(XmErrInfo errInfo);
}
