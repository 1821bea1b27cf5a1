/*
 * Declares get and set pairs for one camera's lights, wifi, install state, time zone, language,
 * alarm switches, motion detection and storage cards, and a way to fetch an alarm picture. Each
 * getter hands its model to an OnXmListener, while each setter answers an OnXmSimpleListener with
 * no value, so a caller who wants the stored result reads it back with the getter. Register an
 * OnAlarmDownListener with the event distributor before calling xmDownloadAlarmPic, because its
 * listener only reports the start of the transfer.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmWifi;

import java.util.List;

/**
 * One camera's settings, from IXmSystem.xmGetInfoManager(cameraId). Every call goes to the camera
 * and answers its listener on the main thread; what a setter stores is what the next getter reads.
 */
public interface IXmInfoManager {

    void xmGetLmParam(OnXmListener<XmLedBright> listener);

    void xmSetLmParam(XmLedBright ledBright, OnXmSimpleListener listener);

    void xmGetBrightness(OnXmListener<XmLedBright> listener);

    void xmSetBrightness(int brightness, OnXmSimpleListener listener);

    void xmSetBrightnessMode(int mode, OnXmSimpleListener listener);

    void xmGetWifi(OnXmListener<XmWifi> listener);

    void xmGetInstallState(OnXmListener<XmInstallState> listener);

    /**
     * Unlike the light and brightness setters, this setter and the time zone and language setters
     * take the listener first, so mind the argument order.
     */
    void xmSetInstallState(OnXmSimpleListener listener, XmInstallState installState);

    void xmGetTimezoneType(OnXmListener<XmTimezone> listener);

    void xmSetTimezoneType(OnXmSimpleListener listener, XmTimezone timezone);

    void xmGetLanguage(OnXmListener<XmLanguage> listener);

    void xmSetLanguage(OnXmSimpleListener listener, XmLanguage language);

    /** mode[0] normal, mode[1] PIR, mode[3] fire alarm (0 off, 1 on with sound, 2 on silent); reserve1[0] fire sensitivity. */
    void xmGetSwitchAlarmState(OnXmListener<XmAlarmInfo> listener);

    /** A mode starting with 100 or a reserve1 starting with -1 leaves that part as it was. */
    void xmSetSwitchAlarmState(XmAlarmInfo alarmInfo, OnXmSimpleListener listener);

    /** Older firmware: state 0 off, 1 normal alarm, 2 PIR alarm. */
    void xmGetAlarmSwitchState(OnXmListener<XmAlarmInfo> listener);

    /**
     * Writes the older firmware's single state, 0 to 2, the one xmGetAlarmSwitchState reads.
     */
    void xmSetAlarmSwitchState(XmAlarmInfo alarmInfo, OnXmSimpleListener listener);

    void xmSetApPsw(String psw, OnXmSimpleListener listener);

    void xmGetMotionParams(OnXmListener<XmMotionParam> listener);

    void xmSetMotionParams(XmMotionParam motionParam, OnXmSimpleListener listener);

    void xmGetTFCard(OnXmListener<List<XmTFCard>> listener);

    /**
     * Fetches the picture the camera took for the alarm into dir/fileName.jpg.
     */
    void xmDownloadAlarmPic(String dir, String fileName, XmAlarm alarm, OnXmAlarmDownloadListener listener);
}
