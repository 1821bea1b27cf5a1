package com.nordaren.core.sysInterface;

import android.content.Context;

import com.nordaren.core.exception.XmLoggedElsewhereException;
import com.nordaren.core.exception.XmLoginException;
import com.nordaren.core.exception.XmNotReadyException;
import com.nordaren.core.log.XmLoggerConfiger;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAppVersion;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmPermissonAction;

/**
 * The camera SDK, reached through XmSystemProvider.getSystem(). Requests to the camera cloud answer
 * their listener on the main thread; the other calls answer at once from the SDK's own state.
 */
public interface IXmSystem {

    boolean isInited();

    void xmInit(Context context, String countryCode, OnXmSimpleListener listener);

    void xmInitWithServerCodeAndCountryCode(Context context, String serverCode, String countryCode, OnXmSimpleListener listener);

    void xmReLocateCountry(String countryCode, OnXmListener<String> listener);

    void xmParseCountryCodeToServerCode(Context context, String countryCode, OnXmListener<String> listener);

    void xmAmazonLogin(String username, String password, String pushToken, int pushType, OnXmListener<XmAccount> listener)
            throws XmNotReadyException, XmLoginException;

    void xmLoginDemo(OnXmListener<XmAccount> listener) throws XmNotReadyException, XmLoginException;

    void xmLocalLogin(OnXmListener<XmAccount> listener)
            throws XmNotReadyException, XmLoginException, XmLoggedElsewhereException;

    void xmLogout(OnXmSimpleListener listener);

    void xmModifyPsw(String oldPsw, String newPsw, OnXmSimpleListener listener);

    void xmMgrSignin(OnXmSimpleListener listener);

    boolean isXmMgrConnected();

    void xmGetAppVersion(OnXmListener<XmAppVersion> listener);

    XmAccount xmGetCurAccount();

    XmDevice xmFindDevice(int cameraId);

    boolean xmCheckFeature(XmFeatureAction action, int cameraId);

    boolean xmCheckPermisson(XmPermissonAction action, int cameraId);

    boolean xmCheckDevIsCommonServer(int cameraId);

    XmErrInfo xmGetErrInfo();

    XmLoggerConfiger xmGetLoggerConfiger();

    String xmGetUserLoginCountry();

    String xmGetServerCode();

    IXmSysEventDistributor xmGetSysEventDistributor();
}
