/*
 * Wraps one NotifyServiceImpl in a process-wide singleton and passes most calls straight to it.
 * Two calls change: download-link failures are answered with built-in links from linkMap instead
 * of onFailure, and jump-link queries move to ThreadPool, where a failure is reported as a closed
 * jump with the cn_360 and en_360 links.
 */
package com.pelrelio.notify;

import android.content.Context;

import com.nordaren.utils.thread.ThreadPool;

import java.util.HashMap;

public class NotifyServiceProxy implements NotifyService {
    private static NotifyServiceProxy instance = null;
    private NotifyService delegate;

    /**
     * Fallback links under the same keys that the stored link object uses: cn_sm, en_sm, cn_360
     * and en_360.
     */
    private static HashMap<String, String> linkMap = new HashMap<String, String>();


    static {
        linkMap.put("cn_360", "http://a.app.qq.com/o/simple.jsp?pkgname=com.ipc360");
        linkMap.put("en_360", "https://play.google.com/store/apps/details?id=com.ipc360");
        linkMap.put("cn_sm", "http://a.app.qq.com/o/simple.jsp?pkgname=com.pelrelio");
        linkMap.put("en_sm", "https://play.google.com/store/apps/details?id=com.pelrelio");
    }

    private NotifyServiceProxy(Context context, String region) {
        delegate = new NotifyServiceImpl(context,region);
    }

    /**
     * Synchronized lazy creation; only the first call's context and region are used, and later
     * arguments are ignored.
     */
    public static synchronized NotifyServiceProxy getInstance(Context context,String region) {
        if (instance == null) {
            instance = new NotifyServiceProxy(context,region);
        }
        return instance;
    }


    @Override
    public String getManualUrl() {
        return delegate.getManualUrl();
    }

    @Override
    public void fetchMessage(final AnnouncementCallback callback) {
        delegate.fetchMessage(callback);
    }


    @Override
    public void fetchDownloadLink(final AddressCallback callback) {
        fetchDownloadLink(callback, "");
    }


    @Override
    public void fetchDownloadLink(final AddressCallback callback, String application) {
        // Wraps the caller's callback so that a delegate failure still yields links; a null
        // callback is ignored.
        delegate.fetchDownloadLink(new AddressCallback() {
            @Override
            public void onFailure() {
                if (callback != null) {
                    // The comparison is between two fixed literals and always holds, so failures
                    // get the cn_sm and en_sm links whatever application was requested.
                    if ("pelrelio".equals("pelrelio")) {
                        callback.onResult(linkMap.get("cn_sm"), linkMap.get("en_sm"));
                    } else if ("pelrelio".equals("ipc360")) {
                        callback.onResult(linkMap.get("cn_360"), linkMap.get("en_360"));

                    } else {
                        callback.onFailure();
                    }
                }
            }

            @Override
            public void onResult(String addressCN, String addressEN) {
                if (callback != null) {
                    callback.onResult(addressCN,addressEN);
                }
            }
        }, application);
    }

    @Override
    public void queryJumpLink(final String model, final JumpCallback callback) {
        // The delegate queries the network on the calling thread, so the whole query runs on a
        // pool thread and callback is invoked there.
        ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                delegate.queryJumpLink(model, new JumpCallback() {

                    @Override
                    public void onFailure() {
                        // A failure becomes a result with jumpOpen false and the cn_360 and en_360
                        // links.
                        if (callback != null) {
                            callback.onResult(false,linkMap.get("cn_360"),linkMap.get("en_360"));
                        }
                    }

                    @Override
                    public void onResult(boolean jumpOpen, String addressCN, String addressEN) {
                        if (callback != null) {
                            callback.onResult(jumpOpen, addressCN,addressEN);
                        }

                    }
                });
            }
        });
    }

    @Override
    public void uploadLog(String userLog, DownloadCallback callback) {
        delegate.uploadLog(userLog, callback);
    }

    @Override
    public String getAppInfoParams() {
        return delegate.getAppInfoParams();
    }

    @Override
    public void fetchDevLog(final AnnouncementCallback callback) {
           delegate.fetchDevLog(callback);
    }


    @Override
    public void fetchAppLog(final AnnouncementCallback callback) {
       delegate.fetchAppLog(callback);
    }
}
