/*
 * Implements the logger's write hook. Each action is echoed to logcat at debug level, then stored
 * as one tb_log row through the content resolver, so the insert itself runs in XmLogProvider. The
 * row carries the time, the type, the raw action JSON, a freshly built environment object and the
 * exception flag.
 */
package com.pelrelio.logging;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.pelrelio.provider.XmLogProvider;
import com.xm.logger_lib.LogWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes each finished action of the logger to logcat and records it in tb_log through
 * XmLogProvider, with the phone's environment, for XmLogUploadService to send.
 */
public class LogcatWriter implements LogWriter {
    private static final String TAG = "XmActionLog";
    /**
     * The application context, so a writer kept by the logger holds no activity.
     */
    private final Context appContext;

    public LogcatWriter(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public void write(int actionType, long occurredTime, boolean exception, String actionJson) {
        Log.d(TAG, "type=" + actionType + " exception=" + exception + " " + actionJson);
        ContentValues values = new ContentValues();
        values.put("occurredTime", occurredTime);
        values.put("actionType", actionType);
        values.put("actionJson", actionJson);
        values.put("phoneEnvJson", phoneEnvJson());
        // Stored as 1 or 0, which LogJsonBuilder turns back into a boolean.
        values.put("isExceptionOption", exception ? 1 : 0);
        appContext.getContentResolver().insert(XmLogProvider.CONTENT_URI, values);
    }

    private String phoneEnvJson() {
        JSONObject env = new JSONObject();
        try {
            env.put("model", Build.MODEL);
            env.put("sdk", Build.VERSION.SDK_INT);
            env.put("appVersion", appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), 0).versionName);
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            Log.e(TAG, "phone env: " + e);
        }
        return env.toString();
    }
}
