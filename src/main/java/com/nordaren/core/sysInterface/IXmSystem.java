/*
 * Declares the whole SDK surface: setup by country or server code, account login and management,
 * the camera list and sharing, recordings held on a camera, live and recorded playback into an
 * IXmGlView, and feature and permission checks. Per-camera settings and local file playback come
 * as separate IXmInfoManager and IXmFilePlayCtrl objects. Events raised by calls here reach the
 * distributor from xmGetSysEventDistributor.
 */
package com.nordaren.core.sysInterface;

import android.content.Context;
import android.text.format.Time;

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
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.view.decoderView.IXmGlView;

import java.util.List;

/**
 * The camera SDK, reached through XmSystemProvider.getSystem(). Requests to the camera cloud answer
 * their listener on the main thread; the other calls answer at once from the SDK's own state.
 */
public interface IXmSystem {

    boolean isInited();

    void xmInit(Context context, String countryCode, OnXmSimpleListener listener);

    void xmInitWithServerCodeAndCountryCode(Context context, String serverCode, String countryCode, OnXmSimpleListener listener);

    void xmReLocateCountry(String countryCode, OnXmListener<String> listener);

    /**
     * Gives the server code for countryCode, the value xmInitWithServerCodeAndCountryCode takes
     * beside the country code.
     */
    void xmParseCountryCodeToServerCode(Context context, String countryCode, OnXmListener<String> listener);

    /**
     * Declared exceptions are thrown by the call itself, apart from onErr, so callers need to
     * handle both.
     */
    void xmAmazonLogin(String username, String password, String pushToken, int pushType, OnXmListener<XmAccount> listener)
            throws XmNotReadyException, XmLoginException;

    void xmLoginDemo(OnXmListener<XmAccount> listener) throws XmNotReadyException, XmLoginException;

    /**
     * Takes no credentials, and unlike the other logins it may also throw
     * XmLoggedElsewhereException.
     */
    void xmLocalLogin(OnXmListener<XmAccount> listener)
            throws XmNotReadyException, XmLoginException, XmLoggedElsewhereException;

    void xmLogout(OnXmSimpleListener listener);

    void xmModifyPsw(String oldPsw, String newPsw, OnXmSimpleListener listener);

    /** An account that exists already gives errCode 103. */
    void xmRegister(String account, String password, OnXmSimpleListener listener);

    /** An unknown account gives errCode 102. */
    void xmResetPsw(String account, String newPassword, OnXmSimpleListener listener);

    void xmMgrSignin(OnXmSimpleListener listener);

    boolean isXmMgrConnected();

    void xmGetAppVersion(OnXmListener<XmAppVersion> listener);

    XmAccount xmGetCurAccount();

    XmDevice xmFindDevice(int cameraId);

    /** Fetches the current account's cameras again; xmFindDevice then answers from them. */
    void xmGetDeviceList(OnXmListener<List<XmDevice>> listener);

    /** Removes an own camera, or this account's share of another's; raises the device-deleted event. */
    void xmDeleteDevice(int cameraId, OnXmSimpleListener listener);

    /** Null when the camera is not one of the current account's. */
    IXmInfoManager xmGetInfoManager(int cameraId);

    void xmGetDeviceSharedUsers(int cameraId, OnXmListener<List<XmSharedUserInfo>> listener);

    /**
     * onSuc gets the user id of the account shared with. errCode 416 that account is the caller's
     * own, 417 the camera is shared with as many accounts as allowed, 418 the camera is not the
     * caller's, 102 no such account.
     */
    void xmShareDevice(int cameraId, String uuid, String account, OnXmListener<Integer> listener);

    /**
     * userId is the value that xmShareDevice's onSuc gave for that account.
     */
    void xmDeleteShareDevice(int cameraId, int userId, OnXmSimpleListener listener);

    /**
     * The camera's recordings overlapping start..end, oldest first. errCode 500001 the camera does
     * not answer (offline), 40002 it has no storage card.
     */
    void xmGetRemoteDeviceListFromNet(int cameraId, Time start, Time end, OnXmListener<List<XmRemoteFile>> listener);

    /**
     * Fetches a recording, named as xmGetRemoteDeviceListFromNet names it, in parts. errCode 500001
     * the camera does not answer (offline), 40002 it has no storage card or no such recording.
     */
    void xmDownloadRemoteFile(int cameraId, String fileName, OnXmDownloadListener listener);

    /**
     * Draws live video of the camera into view; xmStopPlay with the same cameraId is the only
     * stop, for live and recorded play alike.
     */
    void xmStartRealplay(int cameraId, IXmGlView view, OnXmSimpleListener listener);

    /**
     * Plays a recording from percent of its length; when it reaches its end the playback-complete
     * event is raised.
     */
    void xmStartPlayback(int cameraId, IXmGlView view, XmRemoteFile file, int percent, OnXmSimpleListener listener);

    void xmStopPlay(int cameraId);

    IXmFilePlayCtrl xmGetFilePlayController();

    boolean xmCheckFeature(XmFeatureAction action, int cameraId);

    boolean xmCheckPermisson(XmPermissonAction action, int cameraId);

    boolean xmCheckDevIsCommonServer(int cameraId);

    /**
     * Reads the error left by calls that report failure through their return value, such as
     * IXmFilePlayCtrl.decryptionJpg returning false.
     */
    XmErrInfo xmGetErrInfo();

    XmLoggerConfiger xmGetLoggerConfiger();

    String xmGetUserLoginCountry();

    String xmGetServerCode();

    /**
     * Hands out the registry that hears the device-deleted, playback-complete and alarm-download
     * events that calls here raise.
     */
    IXmSysEventDistributor xmGetSysEventDistributor();
}
