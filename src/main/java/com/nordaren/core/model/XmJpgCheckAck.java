/*
 * Immutable result built by XmFilePlayCtrl.checkAlarmJpg. There, securityType is the JpgLock kind,
 * checkRet is true exactly when decriptErrCode is 0, and a plain picture gives (0, true, 0).
 */
package com.nordaren.core.model;

/**
 * The answer of IXmFilePlayCtrl.checkAlarmJpg. securityType 0 is a plain picture; otherwise
 * checkRet tells whether a stored password opens it, and decriptErrCode why not: 100001 no
 * security password set, 100002 no owner password for the camera, 100003 and 100004 the stored one
 * is wrong, 100005 a kind of lock the player does not know.
 */
public class XmJpgCheckAck {

    private int securityType;
    private boolean checkRet;
    /**
     * For a locked picture the code comes from XmFilePlayCtrl.lockErr, which gives a security lock
     * 100001 or 100003 and an owner lock 100002 or 100004.
     */
    private int decriptErrCode;

    public XmJpgCheckAck(int securityType, boolean checkRet, int decriptErrCode) {
        this.securityType = securityType;
        this.checkRet = checkRet;
        this.decriptErrCode = decriptErrCode;
    }

    public int getSecurityType() {
        return securityType;
    }

    public boolean isCheckRet() {
        return checkRet;
    }

    public int getDecriptErrCode() {
        return decriptErrCode;
    }
}
