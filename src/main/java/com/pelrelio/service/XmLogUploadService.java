/*
 * Uploads pending log rows from XmLogProvider as one JSON payload and then deletes them. onCreate
 * picks the uploader for the stored country, or "CN" if none is stored. onStart runs uploadLogs on
 * the ThreadPool and then stops the service. Rows older than TimeUtil's cutoff are queried and
 * built into JSON. After a successful upload, each queried row is deleted by id; if the JSON is
 * empty, old rows not flagged isExceptionOption=1 are deleted instead.
 */
package com.pelrelio.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pelrelio.base.BaseService;
import com.pelrelio.logging.LogJsonBuilder;
import com.pelrelio.notify.NotifyService;
import com.pelrelio.notify.NotifyServiceProxy;
import com.pelrelio.provider.XmLogProvider;
import com.nordaren.utils.TimeUtil;
import com.nordaren.utils.log.XmLog;
import com.nordaren.utils.thread.ThreadPool;

public class XmLogUploadService extends BaseService{
    NotifyService uploader;

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences sp = getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
        String countryPolic = sp.getString("keyCountryPolitical", "");
        XmLog.debug("UploadJsonLog","===countrypolitial "+countryPolic);
        uploader = NotifyServiceProxy.getInstance(this, TextUtils.isEmpty(countryPolic) ? "CN" : countryPolic);
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                uploadLogs();
                // stopSelf runs once uploadLogs returns; the cursor stays open until the upload
                // callback closes it.
                stopSelf();
            }
        });
    }

    private void uploadLogs(){
        final Cursor cursor = queryPendingLogs();
        // The provider returns null when its query fails, so nothing is uploaded or deleted in
        // that case.
        if (cursor != null){
            final String json = LogJsonBuilder.build(cursor,this);
            XmLog.debug("UploadJsonLog","======jsonLog:"+json);
            if (!TextUtils.isEmpty(json)) {
                uploader.uploadLog(json, new NotifyService.DownloadCallback() {
                    @Override
                    public void onResult(boolean isSuc, String res) {
                        XmLog.debug("UploadJsonLog","=======onUploaded isSuc:"+isSuc+" res:"+res);
                        if (isSuc){
                            // Only rows in this cursor are deleted, so rows logged after the query
                            // are kept for a later upload.
                            deleteUploadedLogs(cursor);
                        }
                        // The cursor is closed here after both success and failure.
                        cursor.close();
                    }
                });
            }else {
                deleteExpiredLogs();
                cursor.close();
            }


        }else {
            XmLog.debug("UploadJsonLog","====cursor==null=====");
        }
    }

    private int deleteExpiredLogs(){
        long currTime = TimeUtil.getCutoffTime();
        // For example, a row older than the cutoff with isExceptionOption 1 is kept; all other
        // rows older than the cutoff are removed.
        String where = "occurredTime<" + currTime + " and isExceptionOption <> 1";
        int count = getContentResolver().delete(
                XmLogProvider.CONTENT_URI,where
                , null);
        return count;
    }

    /**
     * 查询未上报的日志
     *
     * @return
     */
    private Cursor queryPendingLogs(){
        long currTime = TimeUtil.getCutoffTime();
        // Uses the same cutoff as deleteExpiredLogs, so the query picks up every row older than
        // it.
        Cursor c = getContentResolver().query(XmLogProvider.CONTENT_URI,
            new String[] { "id", "occurredTime", "actionType",
                "actionJson", "phoneEnvJson", "isExceptionOption" },
            "occurredTime<" + currTime, null, null);
        return c;
    }
    private void deleteUploadedLogs(Cursor cursor){
        // moveToFirst rewinds the cursor after LogJsonBuilder has read through it.
        if(cursor != null&&cursor.moveToFirst()) {
            do {
                cursor.getColumnIndex("actionJson");
                ContentResolver resolver =  getContentResolver();
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String where = "id=?";
                String[] args = {id};
                // The row URI makes the provider build "id=<id> AND (id=?)" with the same id as
                // the argument, so exactly that row matches.
                resolver.delete(Uri.parse(XmLogProvider.CONTENT_URI + "/" + id), where, args);
            } while (cursor.moveToNext());
        }
    }

}
