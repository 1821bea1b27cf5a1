/*
 * Lets the user pick one time zone for a camera. onCreate reads the camera's current zone type,
 * and a handler message then builds a single-choice list over the timezone_arry names. The finish
 * button writes the chosen index to the device and returns it to the caller. The selection lives
 * in selections, one Boolean per name: loadTimezone fills it, and the item click and saveTimezone
 * read it, so initViews must not run before that fill. Callbacks reach the UI through
 * TimeZoneSettingHandler, which runs on the main thread and holds the activity weakly.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.listener.ActionListener;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DeviceTimeZoneSettingActivity extends BaseActivity implements ActionListener {
    private TimeZoneSettingHandler handler;
    private String[] timeZoneNames;
    /**
     * Index-aligned with timeZoneNames. After any item click exactly one entry is true, and
     * saveTimezone sends the index of that entry.
     */
    private ArrayList<Boolean> selections;
    private ListView listView;
    private CheckItemAdapter adapter;
    private int cameraId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_lan_setting);

        // Without a signed-in account the screen closes at once, and none of the fields below are
        // set.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
        } else {
            cameraId = getIntent().getIntExtra("device_camera_id", 0);

            setActionListener(this);

            handler = new TimeZoneSettingHandler(this);

            timeZoneNames = getResources().getStringArray(R.array.timezone_arry);

            selections = new ArrayList<>();

            loadTimezone();

        }
    }

    /**
     * Reads the zone type asynchronously. On success the flags are filled and message 0 builds the
     * views, so if the read fails the list is never created and only a toast shows.
     */
    private void loadTimezone() {
        xmSystem.xmGetInfoManager(cameraId).xmGetTimezoneType(new OnXmListener() {
            @Override
            public void onSuc(Object o) {
                applyTimezone((XmTimezone) o);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // handleError in this class always returns false, so every failure shows the
                // operate_err toast.
                if (!handleError(xmErrInfo.errId, xmErrInfo.errCode)) {
                    ToastUtils.show(DeviceTimeZoneSettingActivity.this, R.string.operate_err);
                }
            }

            private void applyTimezone(XmTimezone xmTimezone) {
                for (int i = 0; i < timeZoneNames.length; i++) {
                    // Each list index is compared to the zone type, so type 2 with five names
                    // gives [false, false, true, false, false]. A type outside 0..length-1 leaves
                    // every flag false.
                    if (i == xmTimezone.getZoneType()) {
                        selections.add(i, true);
                    } else {
                        selections.add(i, false);
                    }
                }
                Message msg = handler.obtainMessage(0);
                handler.sendMessage(msg);
            }
        });


    }

    /**
     * Runs from handler message 0, after selections is filled. The adapter shares that list, so
     * changing selections and calling notifyDataSetChanged redraws the checks.
     */
    private void initViews() {
        setBarTitle(R.string.timezone_prompt);
        Button btnDone = (Button) findViewById(R.id.btn_common_title_next);
        btnDone.setVisibility(View.VISIBLE);
        btnDone.setText(getResources().getString(R.string.finish));
        btnDone.setOnClickListener(this);
        bindClick(R.id.btn_bar_back);

        listView = (ListView) findViewById(R.id.lv_setting);
        adapter = new CheckItemAdapter(timeZoneNames, selections, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Radio-style selection: the clicked row becomes true and every other row false.
                for (int i = 0; i < selections.size(); i++) {
                    if (position == i) {
                        selections.set(i, true);
                    } else {
                        selections.set(i, false);
                    }
                }
                adapter.notifyDataSetChanged();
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

            case R.id.btn_common_title_next:
                saveTimezone();
                break;

            default:
                break;
        }

    }

    private void saveTimezone() {

        // Scans all flags and keeps the last true index. With no true flag, index 0 is sent.
        int selected = 0;
        for (int i = 0; i < selections.size(); i++) {
            if (selections.get(i)) {
                selected = i;
            }
        }

        // selected is reassigned in the loop, so it cannot be captured by the anonymous listener;
        // this final copy can.
        final int selectedT = selected;
        xmSystem.xmGetInfoManager(cameraId).xmSetTimezoneType(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                // The screen closes with the saved index only after the device has accepted the
                // write.
                Message msg = handler.obtainMessage(1);
                msg.obj = selectedT;
                handler.sendMessage(msg);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {

                if (!handleError(xmErrInfo.errId, xmErrInfo.errCode)) {
                    ToastUtils.show(DeviceTimeZoneSettingActivity.this, R.string.operate_err);
                }
            }
        }, new XmTimezone(selected));
    }

    @Override
    public boolean handleError(int msgId, int errCode) {
        return false;
    }

    // what 0: timezone loaded, build the list; what 1: timezone saved, return it to the caller
    private static class TimeZoneSettingHandler extends Handler {
        WeakReference<DeviceTimeZoneSettingActivity> activityRef;

        TimeZoneSettingHandler(DeviceTimeZoneSettingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Queued messages are dropped once the activity has been collected, so handleMessage
            // uses the reference without a null check.
            if (activityRef.get() == null)
                return;
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceTimeZoneSettingActivity activity = activityRef.get();
            switch (msg.what) {
                case 0:
                    activity.initViews();
                    break;
                case 1:
                    // Result code 101 with RESULTCODE_TIMEZONE_VALUE is what
                    // DeviceTimeZoneWithLnaguageActivity reads in onActivityResult to refresh its
                    // label.
                    Intent intent = new Intent(activityRef.get(), DeviceTimeZoneWithLnaguageActivity.class);
                    intent.putExtra("RESULTCODE_TIMEZONE_VALUE", ((Integer) msg.obj).intValue());
                    activityRef.get().setResult(101, intent);
                    activityRef.get().finish();
                    activityRef.get().playExitAnim();
                    break;
                default:
                    break;
            }
        }
    }
}
