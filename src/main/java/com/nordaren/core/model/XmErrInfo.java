/*
 * The fields are public and mutable. XmSysState starts with errId and errCode both 0, and
 * XmFilePlayCtrl records lock failures with errId 0.
 */
package com.nordaren.core.model;

/**
 * errId is the id of the failed request, errCode the cloud's error code (102 unknown account,
 * 104 wrong password).
 */
public class XmErrInfo {

    public int errId;
    public int errCode;

    public XmErrInfo(int errId, int errCode) {
        this.errId = errId;
        this.errCode = errCode;
    }
}
