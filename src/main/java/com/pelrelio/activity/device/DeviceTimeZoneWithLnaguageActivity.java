/*
 * Shows a camera's current time zone and language and opens a screen for changing each one.
 * loadSettings starts two independent reads. Each success sets a loaded flag and posts the
 * matching name to the handler, which sets the label text on the main thread. The flags gate the
 * two row clicks, so a picker opens only after its value has been read. onActivityResult feeds the
 * name of a newly saved value through the same handler messages.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.listener.ActionListener;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.sysInterface.OnXmListener;

import java.lang.ref.WeakReference;

public class DeviceTimeZoneWithLnaguageActivity extends BaseActivity implements ActionListener {
    private TimeZoneWithLanguageHandler handler;
    private TextView timeZoneView;
    private TextView languageView;
    private String[] timeZoneNames;
    private String[] languageNames;

    /**
     * Set by the read callbacks and checked in onClick. A flag stays false when its read fails, so
     * that row does nothing when tapped.
     */
    private boolean languageLoaded = false;
    private boolean timeZoneLoaded = false;
    private int cameraId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_time_zone_with_lnaguage);

        if (xmSystem.xmGetCurAccount() == null) {
            finish();
        } else {
            // Created before loadSettings, so the read callbacks always find a handler to post to.
            handler = new TimeZoneWithLanguageHandler(this);

            cameraId = getIntent().getIntExtra("device_camera_id", 0);

            loadSettings();
        }
    }

    private void loadSettings() {
        bindClick(R.id.btn_bar_back);
        bindClick(R.id.lay_language);
        bindClick(R.id.lay_timez_zone);
        setBarTitle(getResources().getString(R.string.langage_timezone));

        timeZoneNames = getResources().getStringArray(R.array.timezone_arry);
        languageNames = getResources().getStringArray(R.array.language_array);

        languageView = (TextView) findViewById(R.id.tv_dev_language);
        timeZoneView = (TextView) findViewById(R.id.tv_dev_time_zone);

        //get time zone
        xmSystem.xmGetInfoManager(cameraId).xmGetTimezoneType(new OnXmListener() {
            @Override
            public void onSuc(Object o) {
                applyTimezone((XmTimezone) o);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // handleError returns false and the result is ignored, so a failed read shows
                // nothing and leaves its label and flag untouched.
                handleError(xmErrInfo.errId, xmErrInfo.errCode);
            }

            private void applyTimezone(XmTimezone xmTimezone) {
                timeZoneLoaded = true;
                Message msg = handler.obtainMessage(0);
                // The zone type indexes timezone_arry directly, so the device's values must lie in
                // 0..length-1. For example, type 3 shows the fourth name.
                msg.obj = timeZoneNames[xmTimezone.getZoneType()];
                handler.sendMessage(msg);
            }
        });

        //get language type
        xmSystem.xmGetInfoManager(cameraId).xmGetLanguage(new OnXmListener() {
            @Override
            public void onSuc(Object o) {
                applyLanguage((XmLanguage) o);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                handleError(xmErrInfo.errId, xmErrInfo.errCode);
            }

            private void applyLanguage(XmLanguage xmLanguage) {
                languageLoaded = true;
                Message msg = handler.obtainMessage(1);
                // The same indexing rule applies to language_array: the language type picks the
                // name at that position.
                msg.obj = languageNames[xmLanguage.getLangType()];
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back:
                finish();
                playExitAnim();
                break;

            case R.id.lay_language:
                if (languageLoaded) {
                    Intent languageintent = new Intent(DeviceTimeZoneWithLnaguageActivity.this, DeviceLanSettingActivity.class);
                    languageintent.putExtra("device_camera_id", cameraId);
                    // Both pickers share request code 0, so onActivityResult tells them apart by
                    // result code instead.
                    startActivityForResult(languageintent, 0);
                    startActivityAnim();
                }
                break;

            case R.id.lay_timez_zone:
                if (timeZoneLoaded) {
                    Intent timezoneintent = new Intent(DeviceTimeZoneWithLnaguageActivity.this, DeviceTimeZoneSettingActivity.class);
                    timezoneintent.putExtra("device_camera_id", cameraId);
                    startActivityForResult(timezoneintent, 0);
                    startActivityAnim();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean handleError(int msgId, int errCode) {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 101 carries RESULTCODE_TIMEZONE_VALUE and 100 carries RESULTCODE_LAN_VALUE.
        // A back press in DeviceTimeZoneSettingActivity sets no result, so neither case runs and
        // the labels stay as they are.
        switch (resultCode) {
            case 101:
                // The name arrays are null only if loadSettings never ran. A missing extra falls
                // back to index 0.
                if (data != null
                        && timeZoneNames != null) {
                    int selectedTimeType = data.getIntExtra("RESULTCODE_TIMEZONE_VALUE", 0);
                    // Reuses message 0, so a saved zone updates the label the same way the initial
                    // read did. For example, a returned value of 2 shows the third timezone_arry
                    // name.
                    Message msg = handler.obtainMessage(0);
                    msg.obj = timeZoneNames[selectedTimeType];
                    handler.sendMessage(msg);
                }
                break;

            case 100:
                if (data != null
                        && languageNames != null) {
                    int selectedLanguageType = data.getIntExtra("RESULTCODE_LAN_VALUE", 0);
                    Message msg = handler.obtainMessage(1);
                    msg.obj = languageNames[selectedLanguageType];
                    handler.sendMessage(msg);
                }
                break;

            default:
                break;
        }

    }

    // what 0: show the time zone text; what 1: show the language text
    private static class TimeZoneWithLanguageHandler extends Handler {
        WeakReference<DeviceTimeZoneWithLnaguageActivity> activityRef;

        TimeZoneWithLanguageHandler(DeviceTimeZoneWithLnaguageActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Messages that arrive after the activity has been collected are discarded, so
            // handleMessage dereferences the activity without a check.
            if (activityRef.get() == null)
                return;
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceTimeZoneWithLnaguageActivity activity = activityRef.get();
            switch (msg.what) {
                case 0:
                    activity.timeZoneView.setText(msg.obj.toString());
                    break;
                case 1:
                    activity.languageView.setText(msg.obj.toString());
            }
        }
    }
}
