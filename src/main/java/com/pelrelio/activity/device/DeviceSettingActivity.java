/*
 * Sends each bound row through a permission check for its action. If the action is allowed,
 * openSetting adds the camera id and starts that row's screen for a result with its own request
 * code, from 0 to 4. The firmware version is fetched once at start and only the LED row needs it.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ToastUtils;

/**
 * The settings of the camera given by "device_camera_id": one row per setting, each opening its
 * screen for a result with the extras that screen reads. A row whose setting the permission rules
 * refuse on this camera (a shared or demo camera) only shows no_permission.
 */
public class DeviceSettingActivity extends BaseActivity {
    private int cameraId;
    /**
     * The camera's firmware, read through xmGetWifi; the LED row opens once it has arrived.
     */
    private String version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting);
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
        } else {
            cameraId = getIntent().getIntExtra("device_camera_id", 0);
            setBarTitle(R.string.device_setting);
            bindClick(R.id.lay_led_setting);
            bindClick(R.id.lay_view_setting);
            bindClick(R.id.lay_lan_timezone_setting);
            bindClick(R.id.lay_alarm_type_setting);
            bindClick(R.id.lay_ap_setting);

            xmSystem.xmGetInfoManager(cameraId).xmGetWifi(new OnXmListener<XmWifi>() {
                @Override
                public void onSuc(XmWifi wifi) {
                    // Until this arrives, version is null and the LED row ignores taps.
                    version = wifi.getVersion();
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    handleError(xmErrInfo.errId, xmErrInfo.errCode);
                }
            });
        }
    }

    /**
     * Shows no_permission itself when the action is refused, so callers only decide whether to go
     * on.
     */
    private boolean isAllowed(XmPermissonAction action) {
        if (xmSystem.xmCheckPermisson(action, cameraId)) {
            return true;
        }
        ToastUtils.show(this, R.string.no_permission);
        return false;
    }

    /**
     * Every settings screen receives the id under device_camera_id, the same key this screen
     * reads.
     */
    private void openSetting(Intent intent, int requestCode) {
        intent.putExtra("device_camera_id", cameraId);
        startActivityForResult(intent, requestCode);
        startActivityAnim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back:
                finish();
                playExitAnim();
                break;

            case R.id.lay_led_setting:
                // With no version yet, the && stops before isAllowed, so the tap does nothing and
                // shows no toast.
                if (version != null && isAllowed(XmPermissonAction.Set_Brightness)) {
                    Intent ledIntent = new Intent(this, DeviceBrightLightSettingActivity.class);
                    ledIntent.putExtra("version", version);
                    openSetting(ledIntent, 0);
                }
                break;

            case R.id.lay_view_setting:
                if (isAllowed(XmPermissonAction.Set_InstallState)) {
                    Intent viewIntent = new Intent(this, DeviceViewSettingActivity.class);
                    // Besides the id added in openSetting, the view screen gets the device
                    // parameters found by camera id.
                    viewIntent.putExtra("device_param", xmSystem.xmFindDevice(cameraId).getmDevPara());
                    openSetting(viewIntent, 1);
                }
                break;

            case R.id.lay_lan_timezone_setting:
                if (isAllowed(XmPermissonAction.Set_TimezoneType)) {
                    openSetting(new Intent(this, DeviceTimeZoneWithLnaguageActivity.class), 2);
                }
                break;

            case R.id.lay_alarm_type_setting:
                if (isAllowed(XmPermissonAction.Set_AlarmConfig)) {
                    openSetting(new Intent(this, DeviceAlarmTypeSettingActivity2.class), 3);
                }
                break;

            case R.id.lay_ap_setting:
                if (isAllowed(XmPermissonAction.Device_setActions)) {
                    openSetting(new Intent(this, DeviceApSettingActivity.class), 4);
                }
                break;

            default:
                break;
        }
    }
}
