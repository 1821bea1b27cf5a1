/*
 * Declares the notification operations (announcements, app and device log notices, log upload,
 * download and jump links, manual URL) and the callbacks that return their results; only the two
 * String getters return a value directly.
 */
package com.pelrelio.notify;

/**
 * 通知服务，包括"公告"，"应用日志"，"设备日志"，"操作日志上传"，"APP下载链接"
 */
public interface NotifyService {
    void fetchMessage(AnnouncementCallback callback);
    void fetchDevLog(AnnouncementCallback callback);
    void fetchAppLog(AnnouncementCallback callback);
    void fetchDownloadLink(AddressCallback callback);
    void fetchDownloadLink(AddressCallback callback, String application);
    void queryJumpLink(String model, JumpCallback callback);
    void uploadLog(String userLog, DownloadCallback callback);
    String getManualUrl();
    String getAppInfoParams();


    interface AnnouncementCallback {
        void onFailure();

        /**
         * hasNewMessage carries the announcement's status flag; title and content are empty when
         * they could not be read.
         */
        void onResult(boolean hasNewMessage, String title, String content);
    }

    interface AddressCallback {

        void onFailure();

        void onResult(String addressCN, String addressEN);
    }

    interface DownloadCallback {
        void onResult(boolean upload, String info);
    }

    interface JumpCallback {
        void onFailure();

        void onResult(boolean jumpOpen, String addressCN, String addressEN);
    }
}
