package com.nordaren.core.cloud;

import com.nordaren.core.model.XmErrInfo;

import org.json.JSONException;

/**
 * Part of the camera cloud stand-in (see XmCloud): a request under way, answered when the main
 * looper runs it, as a network reply would arrive. msgId becomes the errId of its error.
 */
abstract class Reply implements Runnable {

    private final XmCloud cloud;
    final int msgId;

    Reply(XmCloud cloud) {
        this.cloud = cloud;
        this.msgId = cloud.nextMsgId();
    }

    XmErrInfo error(int errCode) {
        return cloud.error(msgId, errCode);
    }

    abstract void answer() throws JSONException;

    @Override
    public void run() {
        try {
            answer();
        } catch (JSONException e) {
            throw new IllegalStateException("cloud_seed.json", e);
        }
    }
}
