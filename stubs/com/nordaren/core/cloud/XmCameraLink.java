package com.nordaren.core.cloud;

import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmAlarmDownloadListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the camera cloud stand-in (see XmCloud): the link to one camera that
 * IXmSystem.xmGetInfoManager hands out. Each call is answered on the main looper from the camera's
 * state: any account that sees the camera may read, only its owner may set, and an offline camera
 * answers errCode 500001.
 */
class XmCameraLink implements IXmInfoManager {

    private interface Read<T> {
        T from(XmCamera camera);
    }

    private interface Write {
        void to(XmCamera camera);
    }

    private final XmCloud cloud;
    private final int cameraId;

    XmCameraLink(XmCloud cloud, int cameraId) {
        this.cloud = cloud;
        this.cameraId = cameraId;
    }

    private <T> void read(final OnXmListener<T> listener, final Read<T> read) {
        cloud.post(new Reply(cloud) {
            @Override
            void answer() {
                int err = cloud.reachCamera(cameraId, false);
                if (err != 0) {
                    listener.onErr(error(err));
                } else {
                    listener.onSuc(read.from(cloud.camera(cameraId)));
                }
            }
        });
    }

    private void write(final OnXmSimpleListener listener, final Write write) {
        cloud.post(new Reply(cloud) {
            @Override
            void answer() {
                int err = cloud.reachCamera(cameraId, true);
                if (err != 0) {
                    listener.onErr(error(err));
                } else {
                    write.to(cloud.camera(cameraId));
                    listener.onSuc();
                }
            }
        });
    }

    @Override
    public void xmGetLmParam(OnXmListener<XmLedBright> listener) {
        read(listener, camera -> camera.lmParam());
    }

    @Override
    public void xmSetLmParam(final XmLedBright ledBright, OnXmSimpleListener listener) {
        write(listener, camera -> camera.setLmParam(ledBright));
    }

    @Override
    public void xmGetBrightness(OnXmListener<XmLedBright> listener) {
        read(listener, camera -> camera.brightness());
    }

    @Override
    public void xmSetBrightness(final int brightness, OnXmSimpleListener listener) {
        write(listener, camera -> camera.setBrightness(brightness));
    }

    @Override
    public void xmSetBrightnessMode(final int mode, OnXmSimpleListener listener) {
        write(listener, camera -> camera.setBrightnessMode(mode));
    }

    @Override
    public void xmGetWifi(OnXmListener<XmWifi> listener) {
        read(listener, camera -> {
            XmWifi wifi = new XmWifi();
            wifi.setVersion(camera.config().getWifi().getVersion());
            return wifi;
        });
    }

    @Override
    public void xmGetInstallState(OnXmListener<XmInstallState> listener) {
        read(listener, camera -> new XmInstallState(camera.config().getInstallState()));
    }

    @Override
    public void xmSetInstallState(OnXmSimpleListener listener, final XmInstallState installState) {
        write(listener, camera -> camera.config().setInstallState(installState.getmAngle()));
    }

    @Override
    public void xmGetTimezoneType(OnXmListener<XmTimezone> listener) {
        read(listener, camera -> new XmTimezone(camera.config().getZoneType()));
    }

    @Override
    public void xmSetTimezoneType(OnXmSimpleListener listener, final XmTimezone timezone) {
        write(listener, camera -> camera.config().setZoneType(timezone.getZoneType()));
    }

    @Override
    public void xmGetLanguage(OnXmListener<XmLanguage> listener) {
        read(listener, camera -> new XmLanguage(camera.config().getLanguageType()));
    }

    @Override
    public void xmSetLanguage(OnXmSimpleListener listener, final XmLanguage language) {
        write(listener, camera -> camera.config().setLanguageType(language.getLangType()));
    }

    @Override
    public void xmGetSwitchAlarmState(OnXmListener<XmAlarmInfo> listener) {
        read(listener, camera -> camera.alarmSwitch());
    }

    @Override
    public void xmSetSwitchAlarmState(final XmAlarmInfo alarmInfo, OnXmSimpleListener listener) {
        write(listener, camera -> camera.setAlarmSwitch(alarmInfo));
    }

    @Override
    public void xmGetAlarmSwitchState(OnXmListener<XmAlarmInfo> listener) {
        // a camera reports its alarm on while it alarms (its mode array on newer firmware)
        read(listener, camera -> new XmAlarmInfo(camera.alarmOn() ? Math.max(1, camera.alarmSwitch().getState()) : 0));
    }

    @Override
    public void xmSetAlarmSwitchState(final XmAlarmInfo alarmInfo, OnXmSimpleListener listener) {
        write(listener, camera -> camera.setAlarmSwitch(alarmInfo));
    }

    @Override
    public void xmSetApPsw(final String psw, OnXmSimpleListener listener) {
        write(listener, camera -> camera.setApPsw(psw));
    }

    @Override
    public void xmGetMotionParams(OnXmListener<XmMotionParam> listener) {
        read(listener, camera -> camera.motionParam());
    }

    @Override
    public void xmSetMotionParams(final XmMotionParam motionParam, OnXmSimpleListener listener) {
        write(listener, camera -> camera.setMotionParam(motionParam));
    }

    @Override
    public void xmGetTFCard(OnXmListener<List<XmTFCard>> listener) {
        read(listener, camera -> new ArrayList<>(camera.config().getTfCard()));
    }

    @Override
    public void xmDownloadAlarmPic(String dir, String fileName, XmAlarm alarm, OnXmAlarmDownloadListener listener) {
        cloud.downloadAlarmPic(cameraId, dir, fileName, alarm.getmBeginTime(), listener);
    }
}
