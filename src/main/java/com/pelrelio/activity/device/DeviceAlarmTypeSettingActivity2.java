/*
 * Lets the user choose one alarm type for a device, normal or PIR, plus a separate fire alarm and,
 * on newer firmware, a sound on/off choice for each type, then saves the choice and returns it to
 * the caller. onCreate reads the device id and calls initViews, which runs the feature checks and
 * the Wi-Fi read. The firmware version in that reply selects one of two read paths: the extended
 * mode read (loadSwitchAlarmMode) or the legacy state read (loadAlarmSwitchState). Device
 * callbacks only set fields and send messages, and AlarmMessageHandler applies them to the
 * switches. The Finish button saves through the same split, chosen by extendedAlarmSupported.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.callback.ErrorCallback;
import com.pelrelio.widget.checkBox.CheckGroup;
import com.pelrelio.widget.checkBox.option.OptionWrapper;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.util.FirmwareVersions;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.handler.WeakHandler;
import com.nordaren.utils.log.XmLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class DeviceAlarmTypeSettingActivity2 extends BaseActivity implements ErrorCallback {

    /**
     * Message codes for AlarmMessageHandler; they only need to be distinct, and 105 and 107 share
     * one finishing branch there.
     */
    private static final int GET_VISIBLE_FEATURE_OK = 101;
    private static final int GET_NOT_VISIBLE_FEATURE_OK = 102;
    private static final int SET_SWITCH_ALARM_SUCCESS = 105;
    private static final int ALARMTYPE_SET_SUCCESS = 107;
    private static final int GET_SWITCH_ALARM_SUCCESS = 106;
    private static final int GET_VISIBLE_FIRE_FEATURE_OK = 103;
    private static final int GET_NOT_VISIBLE_FIRE_FEATURE_OK = 104;
    private static final int GET_ALARM_STSTE_SUCCESS = 108;
    private static final int ALARM_STATE_ERROR = 109;
    /**
     * Whole rows for the PIR and fire alarms, shown or hidden by the feature checks;
     * saveSwitchAlarmMode sends a fire setting only while fireAlarmGroup is visible.
     */
    private LinearLayout pirAlarmGroup, fireAlarmGroup;
    private int deviceId;
    /**
     * Created with the field, so it already exists when initViews queues the feature messages.
     */
    private AlarmMessageHandler messageHandler = new AlarmMessageHandler(this);
    private PwSwitch pirAlarmSwitch, normalAlarmSwitch, fireAlarmSwitch;
    /**
     * Two sound labels shared by all three OptionWrappers: on at index 0, off at index 1. onCreate
     * creates the list before initViews fills it.
     */
    private ArrayList<CharSequence> options;
    /**
     * Value returned to the caller: 0 none, 1 normal, 2 PIR, plus 10 when the fire alarm is on in
     * extended mode. For example, PIR with fire gives 12.
     */
    private int alarmMode;
    private Button nextButton;
    private LinearLayout normalSoundLayout;
    private CheckGroup pirSoundCheckGroup, normalSoundCheckGroup, fireSoundCheckGroup;
    private LinearLayout pirSoundLayout;
    private OptionWrapper pirSoundOptions, normalSoundOptions, fireSoundOptions;
    /**
     * Set by the FireSmart check, then overwritten by the Wi-Fi version check when that reply
     * arrives. It picks the extended or legacy read and save path, and whether the normal and PIR
     * sound rows may appear.
     */
    private boolean extendedAlarmSupported = false;
    /**
     * Current sound choices, changed by the check group listeners and by the extended read;
     * saveSwitchAlarmMode encodes each one as 1 for on and 2 for off.
     */
    private boolean pirSoundOn = false, normalSoundOn = false, fireSoundOn = false;
    private LinearLayout fireSoundLayout;
    /**
     * Filled from the Wi-Fi reply; saveSwitchAlarmMode checks it to decide whether to fill the
     * reserve fields.
     */
    private String firmwareVersion = "";

    /**
     * Returns false, reporting every error as not handled here; the save callbacks then send
     * ALARM_STATE_ERROR, which shows a toast and closes the screen.
     */
    @Override
    public boolean handleError(int platformErrorCode, int deviceErrorCode) {
        return false;
    }

    /**
     * Legacy protocol: state is 2 when the PIR switch is on and 1 in every other case, including
     * both switches off. alarmMode, as handed back, is 2 for PIR, 1 for normal and 0 for none.
     */
    private void saveAlarmSwitchState() {
        XmLog.debug("AAAAA", "btn_common_title_next===3");
        XmAlarmInfo alarmInfo = new XmAlarmInfo();
        int state = 1;
        alarmMode = 0;
        // Normal is checked first and PIR second, so if both were on, PIR wins; updateSoundLayouts
        // turns the other switch off when either is switched on.
        if (normalAlarmSwitch.getState())
            alarmMode = 1;
        if (pirAlarmSwitch.getState()) {
            state = 2;
            alarmMode = 2;
        }
        alarmInfo.setState(state);
        XmLog.debug("AAAAA", "btn_common_title_next===3.1 state:" + state);
        xmSystem.xmGetInfoManager(deviceId).xmSetAlarmSwitchState(alarmInfo, new OnXmSimpleListener() {

            @Override
            public void onErr(XmErrInfo err) {
                XmLog.debug("AAAAA", "btn_common_title_next===3.2");
                handleError(err.errId, err.errCode);
                messageHandler.sendEmptyMessage(ALARM_STATE_ERROR);
            }

            @Override
            public void onSuc() {
                XmLog.debug("AAAAA", "btn_common_title_next===3.3");
                // Only arg1 is read by the handler, which passes it back as the alarmtype extra.
                Message msg = messageHandler.obtainMessage(ALARMTYPE_SET_SUCCESS);
                msg.arg1 = alarmMode;
                msg.arg2 = 0;
                messageHandler.sendMessage(msg);
            }

        });
    }

    /**
     * Wires views and listeners, then starts the feature checks and the Wi-Fi read; it needs
     * options to exist already, which onCreate ensures.
     */
    private void initViews() {
        setBarTitle(R.string.alarm_type_setting);
        pirAlarmGroup = (LinearLayout) findViewById(R.id.group_pir_alarm);
        fireAlarmGroup = (LinearLayout) findViewById(R.id.group_fire_alarm);
        nextButton = (Button) bindClick(R.id.btn_common_title_next);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setText(getResources().getString(R.string.finish));
        nextButton.setOnClickListener(this);
        bindClick(R.id.btn_bar_back);
        pirAlarmSwitch = (PwSwitch) findViewById(R.id.pir_alarm_switch);
        normalAlarmSwitch = (PwSwitch) findViewById(R.id.normal_alarm_switch);
        fireAlarmSwitch = (PwSwitch) findViewById(R.id.fire_alarm_switch);
        pirSoundCheckGroup = (CheckGroup) findViewById(R.id.pir_alarm_sound_checkbox);
        normalSoundCheckGroup = (CheckGroup) findViewById(R.id.normal_alarm_sound_checkbox);
        fireSoundCheckGroup = (CheckGroup) findViewById(R.id.fire_alarm_sound_checkbox);
        options.add(getResources().getString(R.string.alarm_switch_on));
        options.add(getResources().getString(R.string.alarm_switch_off));
        pirSoundOptions = new OptionWrapper(true);
        normalSoundOptions = new OptionWrapper(true);
        fireSoundOptions = new OptionWrapper(true);
        pirSoundOptions.setOptions(options);
        normalSoundOptions.setOptions(options);
        fireSoundOptions.setOptions(options);
        // Each group starts at index 1 (off) with check state 0, so every sound reads as off until
        // the device state arrives.
        pirSoundOptions.setSelectedIndexes(new Integer[]{1});
        pirSoundOptions.setCheckState(0);
        normalSoundOptions.setSelectedIndexes(new Integer[]{1});
        normalSoundOptions.setCheckState(0);
        fireSoundOptions.setSelectedIndexes(new Integer[]{1});
        fireSoundOptions.setCheckState(0);
        pirSoundCheckGroup.setOptionWrapper(pirSoundOptions);
        normalSoundCheckGroup.setOptionWrapper(normalSoundOptions);
        fireSoundCheckGroup.setOptionWrapper(fireSoundOptions);
        normalSoundLayout = (LinearLayout) findViewById(R.id.ll_normal_alarm_sound_switch);
        pirSoundLayout = (LinearLayout) findViewById(R.id.ll_pir_alarm_sound_switch);
        fireSoundLayout = (LinearLayout) findViewById(R.id.ll_fire_alarm_sound_switch);
        // Switch listeners keep the sound rows in step; turning normal or PIR on also turns the
        // other one off.
        normalAlarmSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {

            @Override
            public void onStateChanged(boolean state) {
                updateSoundLayouts(1, state);
            }
        });
        pirAlarmSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {

            @Override
            public void onStateChanged(boolean state) {
                updateSoundLayouts(2, state);
            }
        });
        fireAlarmSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {

            @Override
            public void onStateChanged(boolean state) {
                updateSoundLayouts(3, state);
            }
        });
        pirSoundCheckGroup.setOnChangeListener(new CheckGroup.OnOptionChangeListener() {

            @Override
            public void onOptionChanged(AdapterView<?> parent, View view, int position) {
                // Position 0 is the on label in options, so only that position sets the flag to
                // true.
                if (position == 0)
                    pirSoundOn = true;
                else pirSoundOn = false;
            }
        });
        normalSoundCheckGroup.setOnChangeListener(new CheckGroup.OnOptionChangeListener() {

            @Override
            public void onOptionChanged(AdapterView<?> parent, View view, int position) {
                if (position == 0)
                    normalSoundOn = true;
                else normalSoundOn = false;
            }
        });
        fireSoundCheckGroup.setOnChangeListener(new CheckGroup.OnOptionChangeListener() {

            @Override
            public void onOptionChanged(AdapterView<?> parent, View view, int position) {
                if (position == 0)
                    fireSoundOn = true;
                else fireSoundOn = false;
            }
        });
        // Both feature checks return at once and queue visibility messages. The Wi-Fi read answers
        // later, overwrites extendedAlarmSupported and starts the matching state read.
        checkPirFeature();
        checkFireSmartFeature();
        loadWifiVersion();
    }

    /**
     * @param type 1 normal alarm, 2 PIR alarm, 3 fire alarm
     */
    private void updateSoundLayouts(int type, boolean state){
        // Turning normal on hides the PIR sound row and turns PIR off, and PIR on does the mirror.
        // Their sound rows appear only with extendedAlarmSupported; the fire row shows whenever
        // its switch is on.
        if (type == 1) {
            if (state){
                pirSoundLayout.setVisibility(View.GONE);
                if (extendedAlarmSupported)
                    normalSoundLayout.setVisibility(View.VISIBLE);
                pirAlarmSwitch.setState(false);
            }else {
                normalSoundLayout.setVisibility(View.GONE);
            }
        }else if (type == 2){
            if (state){
                normalSoundLayout.setVisibility(View.GONE);
                if (extendedAlarmSupported)
                    pirSoundLayout.setVisibility(View.VISIBLE);
                normalAlarmSwitch.setState(false);
            }else {
                pirSoundLayout.setVisibility(View.GONE);
            }
        }else if (type == 3){
            if (state){
                fireSoundLayout.setVisibility(View.VISIBLE);
            }else {
                fireSoundLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns whether the device reports Feature_PIR and queues the message that shows or hides
     * the PIR row.
     */
    private Boolean checkPirFeature() {
        boolean ret = false;
        if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR, deviceId)) {
            messageHandler.sendEmptyMessage(GET_VISIBLE_FEATURE_OK);
            ret = true;
        } else {
            messageHandler.sendEmptyMessage(GET_NOT_VISIBLE_FEATURE_OK);
        }
        return ret;
    }

    /**
     * When FireSmart is reported, shows the fire row and sets extendedAlarmSupported early;
     * loadWifiVersion later replaces that value based on the firmware version.
     */
    private void checkFireSmartFeature() {
        if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_FireSmart, deviceId)) {
            messageHandler.sendEmptyMessage(GET_VISIBLE_FIRE_FEATURE_OK);
            extendedAlarmSupported = true;
            XmLog.debug("AAAAA", "support Feature_FireSmart");
        } else {
            messageHandler.sendEmptyMessage(GET_NOT_VISIBLE_FIRE_FEATURE_OK);
            XmLog.debug("AAAAA", "not support Feature_FireSmart");
        }
    }

    /**
     * On error only a log line is written, so no state read runs, the switches keep their defaults
     * and the save path stays as the FireSmart check set it.
     */
    private void loadWifiVersion() {
        xmSystem.xmGetInfoManager(deviceId).xmGetWifi(new OnXmListener<XmWifi>() {

            @Override
            public void onErr(XmErrInfo err) {
                XmLog.debug("AAAAA", "xmGetWifi onErr");
            }

            @Override
            public void onSuc(XmWifi wifi) {
                firmwareVersion = wifi.getVersion();
                XmLog.debug("AAAAA", "version:" + firmwareVersion);
                // A version accepted by FirmwareVersions.isSupported(3, ...) selects the extended
                // protocol. Either read is posted to messageHandler rather than called inside this
                // callback.
                if (FirmwareVersions.isSupported(3, wifi.getVersion())) {
                    extendedAlarmSupported = true;
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadSwitchAlarmMode();
                        }
                    });
                } else {
                    extendedAlarmSupported = false;
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadAlarmSwitchState();
                        }
                    });
                }
            }

        });
    }

    /**
     * Extended read: mode index 0 is normal, 1 is PIR and 3 is fire. Each holds 0 for off, 1 for
     * on with sound and 2 for on without sound, the same encoding saveSwitchAlarmMode writes.
     */
    private void loadSwitchAlarmMode() {
        xmSystem.xmGetInfoManager(deviceId).xmGetSwitchAlarmState(new OnXmListener<XmAlarmInfo>() {

            @Override
            public void onErr(XmErrInfo err) {
                XmLog.debug("AAAAA", "xmGetSwitchAlarmState err");
                messageHandler.sendEmptyMessage(ALARM_STATE_ERROR);
            }

            @Override
            public void onSuc(XmAlarmInfo alarmInfo) {
                Message msg = messageHandler.obtainMessage();
                msg.what = GET_SWITCH_ALARM_SUCCESS;
                msg.arg1 = alarmInfo.getMode()[0];
                msg.arg2 = alarmInfo.getMode()[1];
                // The fire slot travels in obj, boxed to Integer, because arg1 and arg2 already
                // carry the normal and PIR slots.
                msg.obj = alarmInfo.getMode()[3];
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Legacy read: a single state, 1 for normal and 2 for PIR; the handler leaves both switches
     * off for any other value.
     */
    private void loadAlarmSwitchState() {
        xmSystem.xmGetInfoManager(deviceId).xmGetAlarmSwitchState(new OnXmListener<XmAlarmInfo>() {

            @Override
            public void onErr(XmErrInfo err) {
                XmLog.debug("AAAAA", "xmGetAlarmSwitchState err");
                messageHandler.sendEmptyMessage(ALARM_STATE_ERROR);
            }

            @Override
            public void onSuc(XmAlarmInfo alarmInfo) {
                Message msg = messageHandler.obtainMessage();
                msg.what = GET_ALARM_STSTE_SUCCESS;
                msg.arg1 = alarmInfo.getState();
                messageHandler.sendMessage(msg);
            }

        });
    }

    /**
     * Fills a 16-slot mode array in the layout loadSwitchAlarmMode reads. Only one of normal or
     * PIR is written, with normal first, and the other slot stays 0. For example, normal on with
     * sound off and fire on with sound on gives info[0]=2, info[3]=1 and alarmMode 11.
     */
    private void saveSwitchAlarmMode() {
        XmLog.debug("AAAAA", "btn_common_title_next===2");
        XmAlarmInfo alarmInfo = new XmAlarmInfo();

        int[] info = new int[16];
        if (normalAlarmSwitch.getState()) {
            alarmMode = 1;
            info[0] = normalSoundOn ? 1 : 2;
        } else if (pirAlarmSwitch.getState()) {
            alarmMode = 2;
            info[1] = pirSoundOn ? 1 : 2;
        } else {
            alarmMode = 0;
        }
        // The fire slot is set only while the fire row is visible, that is when FireSmart was
        // reported; otherwise it stays 0 and alarmMode gets no +10.
        if (fireAlarmGroup.getVisibility() == View.VISIBLE) {
            if (fireAlarmSwitch.getState()) {
                alarmMode += 10;
                info[3] = fireSoundOn ? 1 : 2;
            } else {
                info[3] = 0;
            }
        } else {
            info[3] = 0;
        }
        XmLog.debug("AAAAA", "btn_common_title_next===2.1");
        XmLog.debug("AAAAA", "mode:" + info[0] + "," + info[1] + "," + info[3]);
        alarmInfo.setMode(info);
        // firmware with this capability expects the reserve fields filled with -1
        if (FirmwareVersions.isSupported(4, firmwareVersion)) {
            XmLog.debug("AAAAA", "btn_common_title_next===2.2");
            int[] nulls = new int[4];
            Arrays.fill(nulls, -1);
            alarmInfo.setReserve1(nulls);
        }
        XmLog.debug("AAAAA", "btn_common_title_next===2.3");
        xmSystem.xmGetInfoManager(deviceId).xmSetSwitchAlarmState(alarmInfo, new OnXmSimpleListener() {

            @Override
            public void onErr(XmErrInfo err) {
                XmLog.debug("AAAAA", "btn_common_title_next===2.4");
                handleError(err.errId, err.errCode);
                messageHandler.sendEmptyMessage(ALARM_STATE_ERROR);
            }

            @Override
            public void onSuc() {
                XmLog.debug("AAAAA", "btn_common_title_next===2.5");
                // The handler turns arg1 into the alarmtype extra; the screen closes only after
                // this device confirmation.
                Message msg = messageHandler.obtainMessage(SET_SWITCH_ALARM_SUCCESS);
                msg.arg1 = alarmMode;
                messageHandler.sendMessage(msg);
            }

        });
    }

    /**
     * Back leaves through onBackPressed. Finish saves with the protocol chosen by
     * extendedAlarmSupported, and the screen closes later from the handler once the device
     * answers.
     */
    @Override
    protected void handleViewClick(int viewId) {
        switch (viewId) {
            case R.id.btn_bar_back:
                onBackPressed();
                break;
            case R.id.btn_common_title_next:
                XmLog.debug("AAAAA", "btn_common_title_next===1");
                if (extendedAlarmSupported) saveSwitchAlarmMode();
                else saveAlarmSwitchState();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_alarm_type_setting2);
        options = new ArrayList<>();
        // Defaults to 0 when the extra is missing; every device call on this screen uses this id.
        deviceId = getIntent().getIntExtra("device_camera_id", 0);
        initViews();
    }


    /**
     * Applies device results to the views. It reads the activity's fields directly and uses
     * activityRef to set the result and finish.
     */
    class AlarmMessageHandler extends WeakHandler<DeviceAlarmTypeSettingActivity2> {
        WeakReference<DeviceAlarmTypeSettingActivity2> activityRef;

        public AlarmMessageHandler(DeviceAlarmTypeSettingActivity2 activity) {
            super(activity);
            activityRef = new WeakReference<DeviceAlarmTypeSettingActivity2>(activity);
        }

        @Override
        public void onHandleMessage(DeviceAlarmTypeSettingActivity2 activity, Message msg) {
            switch (msg.what) {
                // Both save paths end here: result code 3 goes back with alarmtype and the device
                // id, then the screen closes with the exit animation.
                case ALARMTYPE_SET_SUCCESS:
                case SET_SWITCH_ALARM_SUCCESS:
                    Intent intent = new Intent(activityRef.get(), DeviceSettingActivity.class);
                    intent.putExtra("alarmtype", msg.arg1);
                    intent.putExtra("device_camera_id",deviceId);
                    activityRef.get().setResult(3, intent);
                    activityRef.get().finish();
                    activityRef.get().playExitAnim();
                    break;
                case GET_VISIBLE_FEATURE_OK:
                    pirAlarmGroup.setVisibility(View.VISIBLE);
                    break;
                case GET_NOT_VISIBLE_FEATURE_OK:
                    pirAlarmGroup.setVisibility(View.GONE);
                    break;
                case GET_VISIBLE_FIRE_FEATURE_OK:
                    fireAlarmGroup.setVisibility(View.VISIBLE);
                    break;
                case GET_NOT_VISIBLE_FIRE_FEATURE_OK:
                    fireAlarmGroup.setVisibility(View.GONE);
                    break;
                // Any failed read or save shows a generic toast and closes the screen without
                // setting a result here.
                case ALARM_STATE_ERROR:
                    ToastUtils.show(activityRef.get(), R.string.operate_err);
                    activityRef.get().finish();
                    break;
                // A nonzero normal slot wins over PIR. Sound counts as on only for value 1, so
                // arg1 2 shows normal on with the off option selected. The check state follows the
                // selection: 1 for on, 0 for off.
                case GET_SWITCH_ALARM_SUCCESS:
                    if (msg.arg1 != 0) {
                        normalAlarmSwitch.setState(true);
                        pirAlarmSwitch.setState(false);
                    } else if (msg.arg2 != 0) {
                        normalAlarmSwitch.setState(false);
                        pirAlarmSwitch.setState(true);
                    } else {
                        normalAlarmSwitch.setState(false);
                        pirAlarmSwitch.setState(false);
                    }
                    normalSoundOn = msg.arg1 == 1;
                    pirSoundOn = msg.arg2 == 1;
                    normalSoundOptions.setSelectedIndexes(new Integer[]{normalSoundOn ? 0 : 1});
                    normalSoundOptions.setCheckState(normalSoundOn ? 1 : 0);
                    pirSoundOptions.setSelectedIndexes(new Integer[]{pirSoundOn ? 0 : 1});
                    pirSoundOptions.setCheckState(pirSoundOn ? 1 : 0);
                    normalSoundCheckGroup.setOptionWrapper(normalSoundOptions);
                    pirSoundCheckGroup.setOptionWrapper(pirSoundOptions);
                    if (normalAlarmSwitch.getState() && extendedAlarmSupported) {
                        normalSoundLayout.setVisibility(View.VISIBLE);
                    }
                    if (pirAlarmSwitch.getState() && extendedAlarmSupported) {
                        pirSoundLayout.setVisibility(View.VISIBLE);
                    }
                    // Fire value 0 clears the switch and its sound, 1 turns both on, and 2 turns
                    // the switch on with sound off; any other value leaves the fire controls as
                    // they were.
                    if ((Integer)msg.obj == 0) {
                        fireAlarmSwitch.setState(false);
                        fireSoundOn = false;
                        fireSoundOptions.setSelectedIndexes(new Integer[]{1});
                        fireSoundOptions.setCheckState(0);
                        fireSoundCheckGroup.setOptionWrapper(fireSoundOptions);
                    } else if ((Integer)msg.obj == 1) {
                        fireAlarmSwitch.setState(true);
                        fireSoundLayout.setVisibility(View.VISIBLE);
                        fireSoundOn = true;
                        fireSoundOptions.setSelectedIndexes(new Integer[]{0});
                        fireSoundOptions.setCheckState(1);
                        fireSoundCheckGroup.setOptionWrapper(fireSoundOptions);
                    } else if ((Integer)msg.obj == 2){
                        fireAlarmSwitch.setState(true);
                        fireSoundLayout.setVisibility(View.VISIBLE);
                        fireSoundOn = false;
                        fireSoundOptions.setSelectedIndexes(new Integer[]{1});
                        fireSoundOptions.setCheckState(0);
                        fireSoundCheckGroup.setOptionWrapper(fireSoundOptions);
                    }
                    break;
                // Legacy reply: both switches are cleared first, then state 1 turns normal on and
                // 2 turns PIR on; no sound options are set on this path.
                case GET_ALARM_STSTE_SUCCESS:
                    normalAlarmSwitch.setState(false);
                    pirAlarmSwitch.setState(false);
                    if (msg.arg1 == 1) {
                        normalAlarmSwitch.setState(true);
                    }
                    if (msg.arg1 == 2) {
                        pirAlarmSwitch.setState(true);
                    }

                    break;
            }
        }
    }
}
