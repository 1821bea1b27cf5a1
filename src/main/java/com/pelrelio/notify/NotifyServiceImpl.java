/*
 * Fetches a notification configuration from one of two hosts, keeps it in SharedPreferences and in
 * memory, and serves announcements, log notices, download links, jump links, log uploads and the
 * manual URL from it. Announcement-style and download-link requests first look for cached data.
 * When it is missing they queue an UpdateListener in pendingListeners and call checkUpgradeInfo,
 * which runs one background fetch at a time; dispatchUpdateResult then stores the msg, applog and
 * devlog sections and wakes every queued listener. Most requests retry with the single key after a
 * bad reply, and the announcement and jump-link queries also try the other host. Preference reads
 * and commits synchronize on the static LOCK.
 */
package com.pelrelio.notify;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.pelrelio.myutil.log.Logger;
import com.nordaren.utils.AppConfigUtil;
import com.nordaren.utils.HttpUtil;
import com.nordaren.utils.JsonUtil;
import com.nordaren.utils.KeyUtil;
import com.nordaren.utils.log.XmLog;
import com.nordaren.utils.thread.ThreadPool;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class NotifyServiceImpl implements NotifyService {

    /**
     * Guards msgJson, appLogJson and devLogJson; fetch methods hold it while checking the cache
     * and queuing a listener, so the dispatcher cannot store results between the check and the
     * queuing.
     */
    private Object msgLock = new Object();
    /**
     * Guards pendingListeners; dispatchUpdateResult holds it while calling every listener and
     * clearing the list.
     */
    private Object listenersLock = new Object();
    /**
     * Callbacks waiting on the running or next fetch; message, log and download-link requests
     * share it, so one fetch answers all of them.
     */
    private ArrayList<UpdateListener> pendingListeners=new ArrayList<UpdateListener>();
    /**
     * Compared case-insensitively with "cn" in buildHostUrl to decide which stored host is
     * primary.
     */
    private String region;

    private Context appContext;
    /**
     * Static, so every instance synchronizes preference reads and commits on the same monitor.
     */
    public static final Object LOCK = new Object();


    public NotifyServiceImpl(Context context,String region) {
        this.appContext =  context.getApplicationContext();
        this.region=region;
    }

    /**
     * Null or empty replies and the literal strings key_error and parameter_error count as
     * failures; any other text counts as success.
     */
    private boolean isValidResponse(String content) {
        return !(TextUtils.isEmpty(content) ||
                content.equals("key_error") ||
                content.equals("parameter_error"));
    }


    /**
     * Maps the default locale's language to the code sent as lan: "zh" becomes "cn", and any other
     * code, such as "en", passes unchanged.
     */
    public static String getLanguageCode() {
        String language = Locale.getDefault().getLanguage();
        if (language.equals("zh")) {
            language = "cn";
        }
        return language;
    }

    /**
     * Parses only to test the text; any exception from parsing, as with empty or malformed text,
     * yields false.
     */
    public boolean isValidJson(String content) {
        try {
            new JSONObject(content);

        } catch (Exception e) {
            return false;
        }
        return true;

    }

    /**
     * The file name takes its suffix from AppConfigUtil, so each configuration keeps its own
     * hosts, version, message id and links; mode 0 keeps the file private to the app.
     */
    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("__NotifyNetConfigSp__" + AppConfigUtil.getSpNameSuffix(context), 0);
    }

    /**
     * 获取公告的App Id
     */
    public static String getAppId() {

        // Used only as the appname value in getAppInfoParams.
        return "105";

    }

    /**
     * 设置基本参数
     *
     * @param isSingle 为true时使用另一个key
     */
    public String buildMacParams(String sn, String sdkIdentifier,boolean isSingle) {
        // Builds the jump-link query body; for example sn "A1", identifier "X" and isSingle false
        // give "mac=A1&prefix=X&key=" followed by the default key.
        String singleKey;
           if (isSingle) {
               singleKey = KeyUtil.getSingleKey();
           } else {
               singleKey = KeyUtil.getDefaultKey();
           }

           return String.format("mac=%1$s" + "&prefix=" + "%2$s&key=%3$s",
                   sn, sdkIdentifier, singleKey);

       }


    /**
     * 设置Host地址
     *
     * @return build后的地址
     */
    public String buildHostUrl(String url, boolean isSingle) {
        // Starts from built-in hosts and replaces them with the webcn and weben values that
        // saveUpdateConfig stored from the last announcement reply.
        SharedPreferences sp = getPrefs(appContext);
        String webIpcn = "203.0.113.10:20443",
                webIpen = "203.0.113.20";
        String hostInfo;
        synchronized (LOCK) {
            hostInfo = sp.getString("__notify_link_ip__", "");
        }
        if (!TextUtils.isEmpty(hostInfo)) {
            try {
                JSONObject hostJson = new JSONObject(hostInfo);
                webIpcn = hostJson.getString("webcn");
                webIpen = hostJson.getString("weben");
            } catch (Exception e) {
                // A stored value that is not a JSON object with both keys resets the cn host and
                // is wiped, so later calls no longer try to parse it.
                webIpcn = "203.0.113.10:20443";
                try {
                    sp.edit().putString("__notify_link_ip__", "").commit();
                } catch (Exception e2) {
                }
            }
        }
        // isSingle swaps the host: for region "cn", false uses the webcn host and true uses weben,
        // and for other regions it is the reverse, so calling with false and then true tries both.
        // The url must hold one %1$s placeholder for the host.
        if (region.toLowerCase().equals("cn")){
            return isSingle ? String.format(url, webIpen) : String.format(url, webIpcn);
        }else{
            return isSingle ? String.format(url, webIpcn) : String.format(url, webIpen);
        }



    }

    /**
     * 设置初始化接口的参数
     *
     * @return build后的参数
     */
    public String buildInitParams(boolean isSingleParams) {
        SharedPreferences sp = getPrefs(appContext);
        String version, mid;
        String singleKey;
        if (isSingleParams) {
            singleKey = KeyUtil.getSingleKey();
        } else {
            singleKey = KeyUtil.getDefaultKey();
        }

        // Read under LOCK, the monitor that saveUpdateConfig commits under.
        synchronized (LOCK) {
            version = sp.getString("__notify_version__", "");
            mid = sp.getString("__notify_mid__", "");
        }

        // Defaults apply before anything is stored: with an English locale the result is
        // "lan=en&mid=0&version=0.0&key=" followed by the chosen key.
        version = TextUtils.isEmpty(version) ? "0.0" : version;
        mid = TextUtils.isEmpty(mid) ? "0" : mid;
        return String.format("lan=%1$s" + "&mid=" + "%2$s&version=%3$s&key=%4$s",
                getLanguageCode(), mid, version, singleKey);

    }

    /**
     * Called once by dispatchUpdateResult with whether the fetch returned content, then dropped
     * from the queue.
     */
    private interface UpdateListener {

        void onUpdated(boolean success);
    }

    /**
     * The fetch in flight, or null; read and written only under this object's monitor.
     */
    ThreadPool.Task upgradeTask;
    /**
     * Synchronized, so concurrent callers start at most one fetch; a caller that arrives while one
     * runs relies on that fetch's dispatch to serve its queued listener.
     */
    private synchronized void checkUpgradeInfo(){
        if (upgradeTask != null && !upgradeTask.isDone()) {
            Logger.log("@checkDeviceUpgradeInfo asyncUpdateConfig mUpdateTask already running");
        } else {
            upgradeTask = ThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    Logger.log("@checkDeviceUpgradeInfo run==");
                    String content;
                    try {
                            //先请求第一个公告域名
                            content = fetchAnnouncement(false);
                            if (TextUtils.isEmpty(content)) {
                                //失败后请求另一个公告域名
                                content = fetchAnnouncement(true);
                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.log("@checkDeviceUpgradeInfo exception==");
                        // An exception from either attempt becomes an empty result, so queued
                        // listeners still get onUpdated(false) instead of waiting forever.
                        content = "";
                    }
                    // Cleared before dispatch so that a fetch made while the listeners are served
                    // starts a new task instead of waiting on this one; under the lock, so that it
                    // comes after checkUpgradeInfo has stored this task.
                    synchronized (NotifyServiceImpl.this) {
                        upgradeTask = null;
                    }
                    // Runs on the pool thread, so every queued callback is invoked there, not on
                    // the thread that made the request.
                    dispatchUpdateResult(content);
                }
            });
        }
    }

    private void dispatchUpdateResult(String config){

            Logger.log("@checkDeviceUpgradeInfo onUpdatedAndNotify");
            // 分发公告信息
            if (!TextUtils.isEmpty(config)) {
                // Only a non-empty config replaces the three cached sections; a failed fetch keeps
                // any earlier ones.
                synchronized (msgLock) {
                    Logger.log("@checkDeviceUpgradeInfo mMsgJson set");
                    //公告
                    msgJson = JsonUtil.getJSONObject(config, "msg");
                        //应用日志
                    appLogJson = JsonUtil.getJSONObject(config, "applog");
                    //设备日志
                    devLogJson = JsonUtil.getJSONObject(config, "devlog");

                }
            }

            synchronized (listenersLock) {
                //通知所有在等待回调的请求
                Logger.log("@checkDeviceUpgradeInfo notify");
                // Each listener learns success as whether config is non-empty; clearing the list
                // afterward makes each callback fire once.
                for (UpdateListener listener : pendingListeners) {
                    if (TextUtils.isEmpty(config)) {
                        listener.onUpdated(false);
                        continue;
                    }
                    listener.onUpdated(true);
                }
                pendingListeners.clear();

        }


    }



    /**
     * 获取所有公告
     */
    private String fetchAnnouncement(boolean isSinglePartner) {
        // With false the primary host is used, and with true the other one (see buildHostUrl).
        String url = buildHostUrl("https://%1$s/Client/InitAnnouncement", isSinglePartner);
        String param = buildInitParams(false);
        String content = HttpUtil.post(url, param);
        // A reply that is not JSON is retried once on the same host with the single key.
        if (!isValidJson(content)) {
            param = buildInitParams(true);
            content = HttpUtil.post(url, param);
        }
        if (!TextUtils.isEmpty(content)) {
            Logger.log("@asyncUpdateConfig url:{} content:{}", url, content);
            // Only JSON replies are saved and returned; other non-empty text becomes "", so
            // checkUpgradeInfo moves on to the other host.
            if (isValidJson(content)) {
                saveUpdateConfig(content);
            } else {
                content = "";
            }
        }
        return content;
    }

    //存储公告内容
    private void saveUpdateConfig(String content) {
        // Each value is written only when the reply contains it, so a partial reply keeps the
        // values stored earlier.
        SharedPreferences.Editor editor = getPrefs(appContext).edit();
        JSONObject link_ip_json = JsonUtil.getJSONObject(content, "link_ip");
        if (link_ip_json != null) {
            editor.putString("__notify_link_ip__", link_ip_json.toString());
        }
        String version = JsonUtil.getString(content, "version");
        if (!TextUtils.isEmpty(version)) {
            editor.putString("__notify_version__", version);
        }
        JSONObject link_json = JsonUtil.getJSONObject(content, "link");
        if (link_json != null) {
            editor.putString("__notify_download_key__", link_json.toString());
        }
        JSONObject msgContent=null;
        JSONObject msg_json = JsonUtil.getJSONObject(content, "msg");
        String mid="";
        if (msg_json != null) {

            try {
                // The message id sits at msg.content.id; it is saved as __notify_mid__ and sent
                // back as mid by buildInitParams on the next fetch.
                msgContent = JsonUtil.getJSONObject(msg_json.toString(), "content");
                if (msgContent!=null){
                    mid = msgContent.getString("id");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (msgContent != null && !TextUtils.isEmpty(mid)) {
            editor.putString("__notify_mid__", mid);
        }


        // Committed under LOCK, the monitor that every preference read in this class uses.
        synchronized (LOCK) {
            editor.commit();
        }
    }

    //获得下载地址
    private void notifyDownloadLink(AddressCallback callback, String application) {
        SharedPreferences sp = getPrefs(appContext);
        String storeInfo;
        synchronized (LOCK) {
            // Holds the link object saved from the reply's link section.
            storeInfo = sp.getString("__notify_download_key__", "");
        }

                if (!TextUtils.isEmpty(storeInfo)) {
                    String downloadLinkCN = "";
                    String downloadLinkEN = "";
                    // An empty application defaults to "pelrelio". "pelrelio" reads cn_sm and
                    // en_sm, "ipc360" reads cn_360 and en_360, and any other value leaves both
                    // links empty, so the callback gets onFailure.
                    if (TextUtils.isEmpty(application)) {
                        application="pelrelio";
                    }
                try {
                    JSONObject linkJson = new JSONObject(storeInfo);
                    if (application.equals("pelrelio")) {
                        downloadLinkCN = linkJson.getString("cn_sm");
                        downloadLinkEN = linkJson.getString("en_sm");
                    }else if (application.equals("ipc360")){
                        downloadLinkCN = linkJson.getString("cn_360");
                        downloadLinkEN = linkJson.getString("en_360");
                    }
                } catch (Exception e) {
                    // Clearing the CN link is enough to force onFailure below, since both links
                    // must be non-empty.
                    downloadLinkCN = "";
                }

                if (callback != null) {
                    if (!TextUtils.isEmpty(downloadLinkCN)&&!TextUtils.isEmpty(downloadLinkEN)){
                        callback.onResult(downloadLinkCN,downloadLinkEN);
                    }else{
                        callback.onFailure();
                    }
                }
            } else if (callback != null) {
                callback.onFailure();
            }

    }


    /**
     * The msg, applog and devlog sections of the last successful fetch, null until then; written
     * under msgLock.
     */
    private JSONObject msgJson;
    private JSONObject appLogJson;
    private JSONObject devLogJson;

    /**
     * Reports status as hasNewMessage, plus title and text from the nested content object, with
     * the literal text "0x0d" replaced by a CR LF line break. Any missing key reports false with
     * empty strings. A null section calls nothing.
     */
    private void dispatchAnnouncement(AnnouncementCallback callback, JSONObject msgContent) {
        if (null!=msgContent) {
            String content = "";
            String title = "";
            boolean hasValue = false;
            try {
                hasValue = msgContent.getBoolean("status");
                JSONObject msgValue = JsonUtil.getJSONObject(msgContent.toString(), "content");
                if ( msgValue!= null) {
                    title = msgValue.getString("title");
                    content = msgValue.getString("text").replace("0x0d", "\r\n");
                }
            } catch (Exception e) {
                e.printStackTrace();
                hasValue = false;
                title = "";
                content = "";
            }
            if (callback != null) {
                        callback.onResult(hasValue, title, content);
                    }
        }
    }
    @Override
    public String getManualUrl(){
        // isSingle false selects the primary host under the region rule in buildHostUrl.
        return buildHostUrl("https://%1$s/Phone/Show_AppManual", false);
    }
    @Override
    public void fetchMessage(final AnnouncementCallback callback) {
        // Checking the cache and queuing both happen under msgLock, so a result the dispatcher
        // stores is either seen here or reaches the queued listener.
        synchronized (msgLock) {
            if (null!=msgJson) {
                // Cached data answers on the caller's thread with no network call.
                dispatchAnnouncement(callback, msgJson);
            }else {
                    synchronized (listenersLock) {
                        pendingListeners.add(new UpdateListener() {
                            @Override
                            public void onUpdated(boolean success) {
                                if (success) {
                                    // Reads msgJson at dispatch time, just after
                                    // dispatchUpdateResult has set it.
                                    dispatchAnnouncement(callback, msgJson);
                                } else {
                                    callback.onFailure();
                                }
                            }
                        });
                    }
                    checkUpgradeInfo();

            }
        }
    }


    @Override
    public void fetchDownloadLink(AddressCallback callback) {
        fetchDownloadLink(callback,"");
    }

    @Override
    public void fetchDownloadLink(final AddressCallback callback, final String application) {
        SharedPreferences sp = getPrefs(appContext);
        String storeInfo;
        synchronized (LOCK) {
            storeInfo = sp.getString("__notify_download_key__", "");
        }
            // Waits on the announcement fetch only when no link data has ever been stored; once
            // stored, cached links are used without refetching.
            if (TextUtils.isEmpty(storeInfo)) {
                synchronized (listenersLock) {
                    pendingListeners.add(new UpdateListener() {
                        @Override
                        public void onUpdated(boolean success) {
                            if (success) {
                                // notifyDownloadLink re-reads preferences, where saveUpdateConfig
                                // has already committed any new link data.
                                notifyDownloadLink(callback, application);
                            } else {
                                callback.onFailure();
                            }
                        }
                    });
                }
                checkUpgradeInfo();
            } else {
                    notifyDownloadLink(callback, application);

            }

    }

    @Override
    public void queryJumpLink(String model, final JumpCallback callback) {
        // Network calls run on the calling thread; the proxy submits this method to ThreadPool.
        String SPName = AppConfigUtil.getConfigString(appContext, "PW_CONFIG_SDK_IDENTIFIER_STRING");
        // The primary host is tried first, then the other host, and each attempt already retries
        // with the single key.
        JSONObject resultJson = queryBindJumpLink(false, model,SPName);
        if (null == resultJson) {
            resultJson = queryBindJumpLink(true, model,SPName);

        }
        if (null == resultJson) {
            callback.onFailure();
        } else {
            boolean jumpOpen = false;
            String jumpAddressCN = "";
            String jumpAddressEN = "";
            try {
                String address = resultJson.getString("jump");
                jumpAddressCN = resultJson.getString("jump_address_android_cn");
                jumpAddressEN = resultJson.getString("jump_address_android_en");
                // Any jump value other than "disabled" counts as open; a missing field reports
                // onFailure instead of a partial result.
                jumpOpen = address.equals("disabled") ? false : true;
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFailure();
                return;
            }
            callback.onResult(jumpOpen, jumpAddressCN,jumpAddressEN);
        }
    }
    /**
     * On one host, tries the default key and then the single key, returning the first reply that
     * parseJsonResponse accepts, or null.
     */
    private JSONObject queryBindJumpLink(boolean isSingle, String sn, String sdkIdentifier) {

        String url;
        String param;
        String content;
        JSONObject jsonObj = null;

            url = buildHostUrl("https://%1$s/Client/CheckAppAuthWithJump", isSingle);
            param = buildMacParams(sn, sdkIdentifier,false);
            content = HttpUtil.post(url, param);
            jsonObj = parseJsonResponse(content);
            if (jsonObj==null){
                param = buildMacParams(sn, sdkIdentifier,true);
                content = HttpUtil.post(url, param);
                jsonObj = parseJsonResponse(content);
            }
            if (null != jsonObj) {
                Logger.log("@queryBindJumpLink url:{} content:{}",
                        url, content);
            }
            return jsonObj;

    }

    @Override
    public void uploadLog(final String log, final DownloadCallback callback) {
        // Starts an upload only when none is running; otherwise the call returns and callback is
        // never invoked. The callback runs on the pool thread.
        if (logUploadTask == null || logUploadTask.isDone()){
            logUploadTask = ThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    String content = uploadLogContent(log);
                    // The raw reply text is passed back in both cases, so callers also see error
                    // strings such as key_error.
                    if (isValidResponse(content)) {
                        callback.onResult(true, content);
                    } else {
                        callback.onResult(false, content);
                    }
                    logUploadTask = null;
                }
            });
        }
    }

    @Override
    public String getAppInfoParams() {
        // Returns request parameters, not the reply: a probe post to the manual URL with the
        // default key decides whether the single key is used instead. The post runs on the calling
        // thread.
        String param = String.format("appname=%1$s&lan=%2$s&key=%3$s",
                getAppId(), getLanguageCode(), KeyUtil.getDefaultKey());
        String content = HttpUtil.post(getManualUrl(), param);
        // An empty reply or the literal "Permission denied" switches to the single key.
        param = TextUtils.isEmpty(content) || content.equals("Permission denied")
                ?
                String.format("appname=%1$s&lan=%2$s&key=%3$s",
                        getAppId(), getLanguageCode(), KeyUtil.getSingleKey()) :
                param;
        return param;
    }

    /**
     * The upload in flight, or null once its task finishes.
     */
    ThreadPool.Task logUploadTask;
    /**
     * log is URL-encoded into the form body. The post is retried once with the single key when the
     * first reply is not valid.
     */
    private String uploadLogContent(String log) {
        log = Uri.encode(log);
        String url = buildHostUrl("https://%1$s/Monitor/Monitor_log", false);
        String param = String.format("key=%1$s&log=%2$s",
                KeyUtil.getDefaultKey(), log);
        String content = HttpUtil.post(url, param);
        XmLog.debug("UploadLog", "==1==url:" + url + " content:" + content);
        if (!isValidResponse(content)) {
            param = String.format("key=%1$s&log=%2$s",
                    KeyUtil.getSingleKey(), log);
            content = HttpUtil.post(url, param);
            XmLog.debug("UploadLog", "==2==url:" + url + " content:" + content);
        }
        return content;
    }

        @Override
    public void fetchDevLog(final AnnouncementCallback callback) {
        Logger.log("@checkDeviceUpgradeInfo 1");
        // Follows the same cache-or-queue flow as fetchMessage, over the devlog section.
        synchronized (msgLock) {
            Logger.log("@checkDeviceUpgradeInfo {}", devLogJson);

                if (null!=devLogJson) {
                    dispatchAnnouncement(callback, devLogJson);
                }else {
                    synchronized (listenersLock) {
                        pendingListeners.add(new UpdateListener() {
                            @Override
                            public void onUpdated(boolean success) {
                                if (success) {
                                    dispatchAnnouncement(callback, devLogJson);
                                } else {
                                    callback.onFailure();
                                }
                            }
                        });
                    }
                    Logger.log("@checkDeviceUpgradeInfo asyncUpdateConfig");
                    checkUpgradeInfo();
                }
            }
    }

    @Override
    public void fetchAppLog(final AnnouncementCallback callback) {
        synchronized (msgLock) {
            // Follows the same cache-or-queue flow as fetchMessage, over the applog section.
            if (null != appLogJson) {
                dispatchAnnouncement(callback, appLogJson);
            } else {
                synchronized (listenersLock) {
                    pendingListeners.add(new UpdateListener() {
                        @Override
                        public void onUpdated(boolean success) {
                            if (success) {
                                dispatchAnnouncement(callback, appLogJson);
                            } else {
                                callback.onFailure();
                            }
                        }
                    });
                }
                checkUpgradeInfo();

            }
        }
    }

    // 只接受 result 为 unmatched、no_detection 或 success 的响应
    private JSONObject parseJsonResponse(String content) {
        // Non-JSON text, a missing result key or any other result value yields null, which
        // queryBindJumpLink treats as a cue to retry.
        JSONObject jsonObj = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                jsonObj = new JSONObject(content);
                if (jsonObj.getString("result").equals("unmatched")) {
                    return jsonObj;
                }
                if (jsonObj.getString("result").equals("no_detection")) {
                    return jsonObj;
                }
                if (jsonObj.getString("result").equals("success")) {
                    return jsonObj;
                }
                jsonObj = null;
            } catch (Exception e) {
                e.printStackTrace();
                jsonObj = null;
            }
        }
        return jsonObj;
    }

}
