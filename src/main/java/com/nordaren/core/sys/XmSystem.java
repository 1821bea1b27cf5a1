/*
 * Implements the SDK's public entry point by owning one of each collaborator: the shared
 * XmSysState, the event distributor, the logger, the file player, and XmCloud. XmCloud is built on
 * the same state and distributor, so its answers land where this class reads them. Cloud-bound
 * calls log a line and forward their arguments, and account names are first normalized with
 * CacheKeyUtils. Local queries such as the current account, device lookup, feature, permission and
 * server checks read the state directly without a round trip. Login methods first require a
 * finished init and no current account.
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;

import com.nordaren.core.cloud.XmCloud;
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
import com.nordaren.core.permission.DemoPermissionHandler;
import com.nordaren.core.permission.DevicePermissionHandler;
import com.nordaren.core.permission.PermissionHandler;
import com.nordaren.core.permission.PermissionRequest;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmSysEventDistributor;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmDownloadListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.util.CacheKeyUtils;
import com.nordaren.core.view.decoderView.IXmGlView;

import java.util.Arrays;
import java.util.List;

/**
 * The SDK's own logic: local state, events, feature and permission checks. Every request that
 * goes to the camera cloud is handed to XmCloud, which answers into the state and the events.
 */
class XmSystem implements IXmSystem {

    private static final String TAG = "XmSystem";

    /**
     * This single instance is also handed to XmCloud and XmFilePlayCtrl, so whatever they write is
     * what the getters below return.
     */
    private final XmSysState state = new XmSysState();
    private final XmSysEventDistributor distributor = new XmSysEventDistributor();
    private final XmLoggerConfiger loggerConfiger = new XmLoggerConfiger();
    /**
     * Must be declared after state and distributor, because field initializers run in declaration
     * order and XmCloud needs both.
     */
    private final XmCloud cloud = new XmCloud(state, distributor);
    /**
     * Head of the permission chain: isAllowed is always called on this demo handler first.
     */
    private final PermissionHandler permissionHandler = new DemoPermissionHandler();
    private final XmFilePlayCtrl filePlayCtrl = new XmFilePlayCtrl(state);

    XmSystem() {
        // Links the device handler behind the demo handler; swapping the two changes which check
        // is asked first.
        permissionHandler.setNext(new DevicePermissionHandler());
    }

    /**
     * Two preconditions, checked in order. Init must have succeeded, else XmNotReadyException. No
     * account may be set, else XmLoginException naming the current user, so a second login needs
     * xmLogout first.
     */
    private void checkLoginReady() throws XmNotReadyException, XmLoginException {
        if (!state.inited) {
            throw new XmNotReadyException("xmInit has not succeeded yet");
        }
        if (state.account != null) {
            throw new XmLoginException(state.account.getmUsername() + " is still logged in");
        }
    }

    @Override
    public boolean isInited() {
        return state.inited;
    }

    @Override
    public void xmInit(Context context, String countryCode, OnXmSimpleListener listener) {
        loggerConfiger.log(TAG, "xmInit " + countryCode);
        // Both init variants end in cloud.init; this one passes no server code of its own, unlike
        // the variant below.
        cloud.init("", countryCode, listener);
    }

    @Override
    public void xmInitWithServerCodeAndCountryCode(Context context, String serverCode, String countryCode, OnXmSimpleListener listener) {
        loggerConfiger.log(TAG, "xmInit " + countryCode + " server " + serverCode);
        cloud.init(serverCode, countryCode, listener);
    }

    @Override
    public void xmReLocateCountry(String countryCode, OnXmListener<String> listener) {
        loggerConfiger.log(TAG, "xmReLocateCountry " + countryCode);
        cloud.relocate(countryCode, listener);
    }

    @Override
    public void xmParseCountryCodeToServerCode(Context context, String countryCode, OnXmListener<String> listener) {
        // Unlike most cloud calls here, this one is not logged.
        cloud.parseCountryCode(countryCode, listener);
    }

    @Override
    public void xmAmazonLogin(String username, String password, String pushToken, int pushType, OnXmListener<XmAccount> listener)
            throws XmNotReadyException, XmLoginException {
        // Checked before anything else, so a refused login neither logs nor reaches the cloud.
        checkLoginReady();
        // The name is normalized before it is logged and sent, so the log and the cloud see the
        // same key; the password is not logged.
        String key = CacheKeyUtils.normalizeKey(username);
        loggerConfiger.log(TAG, "xmAmazonLogin " + key + " push type " + pushType);
        cloud.login(key, password, listener);
    }

    @Override
    public void xmLoginDemo(OnXmListener<XmAccount> listener) throws XmNotReadyException, XmLoginException {
        checkLoginReady();
        loggerConfiger.log(TAG, "xmLoginDemo");
        cloud.loginDemo(listener);
    }

    @Override
    public void xmLocalLogin(OnXmListener<XmAccount> listener)
            throws XmNotReadyException, XmLoginException, XmLoggedElsewhereException {
        // Same preconditions as the other logins; the local account needs no name or password.
        checkLoginReady();
        loggerConfiger.log(TAG, "xmLocalLogin");
        cloud.loginLocal(listener);
    }

    @Override
    public void xmLogout(OnXmSimpleListener listener) {
        // Unlike login, no local check runs first; the request goes to the cloud whether or not an
        // account is set.
        loggerConfiger.log(TAG, "xmLogout");
        cloud.logout(listener);
    }

    @Override
    public void xmModifyPsw(String oldPsw, String newPsw, OnXmSimpleListener listener) {
        // Neither password is logged.
        loggerConfiger.log(TAG, "xmModifyPsw");
        cloud.modifyPsw(oldPsw, newPsw, listener);
    }

    @Override
    public void xmRegister(String account, String password, OnXmSimpleListener listener) {
        // Registration and password reset normalize the account the same way as login, so all
        // three use one key for one name.
        String key = CacheKeyUtils.normalizeKey(account);
        loggerConfiger.log(TAG, "xmRegister " + key);
        cloud.register(key, password, listener);
    }

    @Override
    public void xmResetPsw(String account, String newPassword, OnXmSimpleListener listener) {
        String key = CacheKeyUtils.normalizeKey(account);
        loggerConfiger.log(TAG, "xmResetPsw " + key);
        cloud.resetPsw(key, newPassword, listener);
    }

    @Override
    public void xmMgrSignin(OnXmSimpleListener listener) {
        cloud.mgrSignin(listener);
    }

    @Override
    public boolean isXmMgrConnected() {
        return cloud.isMgrConnected();
    }

    @Override
    public void xmGetAppVersion(OnXmListener<XmAppVersion> listener) {
        cloud.getAppVersion(listener);
    }

    @Override
    public XmAccount xmGetCurAccount() {
        // Null when nobody is logged in, which is the same test checkLoginReady and
        // xmCheckPermisson use.
        return state.account;
    }

    @Override
    public XmDevice xmFindDevice(int cameraId) {
        // Linear scan of the locally held list: the first match wins, null is returned when the
        // camera is absent, and nothing is fetched here.
        for (XmDevice device : state.devices) {
            if (device.getmCameraId() == cameraId) {
                return device;
            }
        }
        return null;
    }

    @Override
    public void xmGetDeviceList(OnXmListener<List<XmDevice>> listener) {
        cloud.getDeviceList(listener);
    }

    @Override
    public void xmDeleteDevice(int cameraId, OnXmSimpleListener listener) {
        loggerConfiger.log(TAG, "xmDeleteDevice " + cameraId);
        cloud.deleteDevice(cameraId, listener);
    }

    @Override
    public IXmInfoManager xmGetInfoManager(int cameraId) {
        // Only cameras already in the local list get an info manager; any other id returns null
        // without asking the cloud.
        return xmFindDevice(cameraId) == null ? null : cloud.infoManager(cameraId);
    }

    @Override
    public void xmGetDeviceSharedUsers(int cameraId, OnXmListener<List<XmSharedUserInfo>> listener) {
        cloud.getSharedUsers(cameraId, listener);
    }

    @Override
    public void xmShareDevice(int cameraId, String uuid, String account, OnXmListener<Integer> listener) {
        loggerConfiger.log(TAG, "xmShareDevice " + cameraId);
        // The target account is normalized the same way as login names before it is sent, though
        // the log line carries only the camera id.
        cloud.shareDevice(cameraId, uuid, CacheKeyUtils.normalizeKey(account), listener);
    }

    @Override
    public void xmDeleteShareDevice(int cameraId, int userId, OnXmSimpleListener listener) {
        loggerConfiger.log(TAG, "xmDeleteShareDevice " + cameraId + " " + userId);
        cloud.deleteShare(cameraId, userId, listener);
    }

    @Override
    public void xmGetRemoteDeviceListFromNet(int cameraId, Time start, Time end, OnXmListener<List<XmRemoteFile>> listener) {
        // Each Time becomes epoch milliseconds; toMillis(false) honours the Time's own isDst
        // field. A null start or end throws here, before the cloud is called.
        cloud.getRecordings(cameraId, start.toMillis(false), end.toMillis(false), listener);
    }

    @Override
    public void xmDownloadRemoteFile(int cameraId, String fileName, OnXmDownloadListener listener) {
        loggerConfiger.log(TAG, "xmDownloadRemoteFile " + cameraId + " " + fileName);
        cloud.downloadRecording(cameraId, fileName, listener);
    }

    @Override
    public void xmStartRealplay(int cameraId, IXmGlView view, OnXmSimpleListener listener) {
        loggerConfiger.log(TAG, "xmStartRealplay " + cameraId);
        cloud.startRealplay(cameraId, view, listener);
    }

    @Override
    public void xmStartPlayback(int cameraId, IXmGlView view, XmRemoteFile file, int percent, OnXmSimpleListener listener) {
        // file must not be null, because its name is read for the log line before the cloud is
        // called.
        loggerConfiger.log(TAG, "xmStartPlayback " + cameraId + " " + file.getFileName() + " " + percent + "%");
        cloud.startPlayback(cameraId, view, file, percent, listener);
    }

    @Override
    public void xmStopPlay(int cameraId) {
        cloud.stopPlay(cameraId);
    }

    @Override
    public IXmFilePlayCtrl xmGetFilePlayController() {
        // Always the same instance, so passwords and the listener set on it persist across calls.
        return filePlayCtrl;
    }

    /**
     * A device's parameters name its features, comma-separated.
     */
    @Override
    public boolean xmCheckFeature(XmFeatureAction action, int cameraId) {
        // An unknown device or null parameters give false.
        XmDevice device = xmFindDevice(cameraId);
        // Matches the enum constant's name exactly against each comma-separated part. For
        // parameters "A,B" the parts are "A" and "B", so an action named B passes; with "A, B" the
        // part is " B" and it does not.
        return device != null && device.getmDevPara() != null
                && Arrays.asList(device.getmDevPara().split(",")).contains(action.name());
    }

    /**
     * With no account logged in nothing is allowed.
     */
    @Override
    public boolean xmCheckPermisson(XmPermissonAction action, int cameraId) {
        // Reads the volatile account once, so the null test and the request see the same value.
        XmAccount account = state.account;
        // The device can be null when the camera is not in the local list; the request still goes
        // to the handlers with that null.
        return account != null
                && permissionHandler.isAllowed(new PermissionRequest(action, account, xmFindDevice(cameraId)));
    }

    /**
     * True unless the device is known and sits on another server than the one logged in to.
     */
    @Override
    public boolean xmCheckDevIsCommonServer(int cameraId) {
        // For example, a device on server "A" while state.serverCode is "A" gives true, and "B"
        // gives false; a device with a null or empty server code counts as common.
        XmDevice device = xmFindDevice(cameraId);
        return device == null || TextUtils.isEmpty(device.getmServerCode())
                || device.getmServerCode().equals(state.serverCode);
    }

    @Override
    public XmErrInfo xmGetErrInfo() {
        // The last recorded error; each new error replaces the object, so earlier ones are lost.
        // XmFilePlayCtrl.decryptionJpg is one writer.
        return state.errInfo;
    }

    @Override
    public XmLoggerConfiger xmGetLoggerConfiger() {
        return loggerConfiger;
    }

    @Override
    public String xmGetUserLoginCountry() {
        // Both getters read XmSysState directly without a cloud call.
        return state.countryCode;
    }

    @Override
    public String xmGetServerCode() {
        return state.serverCode;
    }

    @Override
    public IXmSysEventDistributor xmGetSysEventDistributor() {
        // The same distributor XmCloud dispatches through, so listeners registered here hear the
        // cloud's events.
        return distributor;
    }
}
