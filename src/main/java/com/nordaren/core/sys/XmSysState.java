/*
 * Plain shared holder whose public volatile fields XmSystem reads, while XmCloud and
 * XmFilePlayCtrl write into the same instance. volatile makes a replaced reference visible at once
 * to readers on other threads. A null account means nobody is logged in.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * What the SDK holds locally from the cloud's answers: init, country and server, the current
 * account with its devices, and the last error. Written on the main thread.
 */
public class XmSysState {

    public volatile boolean inited;
    public volatile String countryCode = "";
    public volatile String serverCode = "";
    public volatile XmAccount account;
    /**
     * Readers such as xmFindDevice iterate whatever list is current, so a replaced list takes
     * effect for the next lookup.
     */
    public volatile List<XmDevice> devices = new ArrayList<>();
    public volatile XmErrInfo errInfo = new XmErrInfo(0, 0);
}
