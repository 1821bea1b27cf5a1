/*
 * Asks the camera for its language and turns the answer into one selection flag per name in
 * R.array.language_array; only then does handler message 0 build the list. Tapping a row makes it
 * the only selected one. Done sends that index as a new XmLanguage, and message 1 returns it to
 * the caller and closes the screen. selections is filled in the load callback and read by the
 * adapter, so it must be complete before initViews runs.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.listener.ActionListener;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.handler.WeakHandler;

import java.util.ArrayList;

/**
 * Lets the user pick the language of the camera given by "device_camera_id", the twin of
 * DeviceTimeZoneSettingActivity. The choice goes back to the caller with result code 100 and the
 * extra "RESULTCODE_LAN_VALUE".
 */
public class DeviceLanSettingActivity extends BaseActivity implements ActionListener {
    private LanSettingHandler handler;
    private String[] languageNames;
    /**
     * One flag per entry of languageNames; the index of the true flag is the language type.
     */
    private ArrayList<Boolean> selections;
    private CheckItemAdapter adapter;
    private int cameraId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_lan_setting);

        // Without a logged-in account the screen closes before any field is set.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
        } else {
            cameraId = getIntent().getIntExtra("device_camera_id", 0);
            setActionListener(this);
            handler = new LanSettingHandler(this);
            languageNames = getResources().getStringArray(R.array.language_array);
            selections = new ArrayList<>();
            loadLanguage();
        }
    }

    private void loadLanguage() {
        xmSystem.xmGetInfoManager(cameraId).xmGetLanguage(new OnXmListener<XmLanguage>() {
            @Override
            public void onSuc(XmLanguage xmLanguage) {
                // With four names and language type 2 the flags are false, false, true, false; a
                // type outside the range leaves every flag false.
                for (int i = 0; i < languageNames.length; i++) {
                    selections.add(i == xmLanguage.getLangType());
                }
                // The list is built only on success, so a failed load leaves the screen without
                // it.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                handleError(xmErrInfo.errId, xmErrInfo.errCode);
            }
        });
    }

    private void initViews() {
        setBarTitle(R.string.device_language);
        Button btnDone = (Button) findViewById(R.id.btn_common_title_next);
        btnDone.setVisibility(View.VISIBLE);
        btnDone.setText(getResources().getString(R.string.finish));
        btnDone.setOnClickListener(this);
        bindClick(R.id.btn_bar_back);

        ListView listView = (ListView) findViewById(R.id.lv_setting);
        adapter = new CheckItemAdapter(languageNames, selections, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single choice: every flag is rewritten so that only the tapped position is true.
                for (int i = 0; i < selections.size(); i++) {
                    selections.set(i, position == i);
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
                saveLanguage();
                break;

            default:
                break;
        }
    }

    private void saveLanguage() {
        // indexOf gives -1 when no flag is true, which Math.max turns into language 0.
        final int selected = Math.max(0, selections.indexOf(true));
        xmSystem.xmGetInfoManager(cameraId).xmSetLanguage(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                // The selected index travels as the message object and is unboxed in message 1.
                Message msg = handler.obtainMessage(1);
                msg.obj = selected;
                handler.sendMessage(msg);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                if (!handleError(xmErrInfo.errId, xmErrInfo.errCode)) {
                    ToastUtils.show(DeviceLanSettingActivity.this, R.string.operate_err);
                }
            }
        }, new XmLanguage(selected));
    }

    @Override
    public boolean handleError(int msgId, int errCode) {
        // Always returns false here, so a failed save always shows operate_err and a failed load
        // shows nothing.
        return false;
    }

    // what 0: language loaded, build the list; what 1: language saved, return it to the caller
    private static class LanSettingHandler extends WeakHandler<DeviceLanSettingActivity> {
        LanSettingHandler(DeviceLanSettingActivity activity) {
            super(activity);
        }

        @Override
        public void onHandleMessage(DeviceLanSettingActivity activity, Message msg) {
            switch (msg.what) {
                case 0:
                    activity.initViews();
                    break;
                case 1:
                    Intent intent = new Intent(activity, DeviceTimeZoneWithLnaguageActivity.class);
                    intent.putExtra("RESULTCODE_LAN_VALUE", ((Integer) msg.obj).intValue());
                    activity.setResult(100, intent);
                    activity.finish();
                    activity.playExitAnim();
                    break;
                default:
                    break;
            }
        }
    }
}
