/*
 * Lets the user choose how a camera's LED light is controlled, shows the setting read from the
 * device, and writes the choice back. The choice is one of four mode codes: 0 for the lay_manul
 * row, 1 for lay_auto, 2 for lay_infrared and 3 for lay_timer. onCreate reads the camera id and
 * firmware version and creates the handler. initViews wires the rows and calls loadLedSettings,
 * whose callback stores the device object and posts message 0 so the handler repaints the rows.
 * The finish button builds a value array, saves the infrared time and timer range per camera, and
 * sends either the full parameter object or only a brightness mode. It ends through MSG_OP_FINISH,
 * which returns the chosen mode to the caller.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.listener.ActionListener;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.util.FirmwareVersions;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.log.XmLog;

import java.lang.ref.WeakReference;

/**
 * Acts as the two-digit formatter for both time pickers and as the click listener for every bound
 * view, so all taps arrive in onClick.
 */
public class DeviceBrightLightSettingActivity extends BaseActivity implements
        NumberPicker.Formatter, ActionListener {

    /**
     * Opened in onCreate. Every key gets the cameraId appended, so each camera keeps its own
     * infrared time and timer range.
     */
    SharedPreferences prefs;
    private int cameraId;
    private Button nextButton;
    /**
     * Stays -1 until a load succeeds or a row is tapped. Since -1 matches none of the four codes,
     * the first tap on any row always applies.
     */
    private int mode = -1;
    private ImageView autoIcon, manulIcon, infraredIcon, timerIcon;
    private LinearLayout infraredSettings, timerSettings;
    private Button infraredSetButton;
    private LinearLayout infraredLayout, timerLayout;
    private SeekBar seekBar;
    private Button beginButton, endButton;
    /**
     * Six slots sent to the device: [0] brightness, [1] infrared seconds, [2] and [3] timer begin
     * and end in seconds from midnight. It is rebuilt on every finish, so unused slots are 0.
     */
    private int[] ledValues;
    private BrightLightHandler handler;
    private View popupView;
    private PopupWindow infraredPopup, timerPopup;
    private NumberPicker hourPicker, minutePicker;
    Button sureButton, cancelButton;
    private TextView titleText, toText;
    /**
     * Comes from values[0] on newer firmware (50 when values is null) or from getValue() on older
     * firmware.
     */
    private int brightValue;

    /**
     * Null until a load succeeds. Finish refuses to send anything while it is null.
     */
    private XmLedBright mLedBright;
    /**
     * Passed to FirmwareVersions.isSupported(3, version) to choose between the full parameter
     * calls and the brightness-only calls.
     */
    private String version;

    /**
     * Turns an "HH:MM" label into seconds since midnight, e.g. "07:30" gives 7*3600 + 30*60 =
     * 27000. Text without a colon throws ArrayIndexOutOfBoundsException, and non-digits throw
     * NumberFormatException.
     */
    private int parseTimeToSeconds(String time) {
        String[] split = time.split(":");
        int hours = Integer.valueOf(split[0]);
        int minutes = Integer.valueOf(split[1]);
        return hours * 60 * 60 + minutes * 60;
    }

    /**
     * All views are looked up before loadLedSettings because its results reach them through the
     * handler. That handler queues work on this thread, so the repaint runs only after initViews
     * returns.
     */
    private void initViews() {
        setBarTitle(R.string.led_control_mode);
        nextButton = (Button) findViewById(R.id.btn_common_title_next);
        nextButton.setText(getResources().getString(R.string.finish));
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(this);

        infraredLayout = (LinearLayout) findViewById(R.id.lay_infrared);
        timerLayout = (LinearLayout) findViewById(R.id.lay_timer);

        bindClick(R.id.lay_auto);
        bindClick(R.id.lay_manul);
        bindClick(R.id.lay_infrared);
        bindClick(R.id.lay_timer);
        bindClick(R.id.btn_bar_back);
        bindClick(R.id.btn_begin);
        bindClick(R.id.btn_end);

        autoIcon = (ImageView) findViewById(R.id.iv_auto);
        manulIcon = (ImageView) findViewById(R.id.iv_amnul);
        infraredIcon = (ImageView) findViewById(R.id.iv_infrared);
        timerIcon = (ImageView) findViewById(R.id.iv_timer);

        infraredSettings = (LinearLayout) findViewById(R.id.set_infrared);
        timerSettings = (LinearLayout) findViewById(R.id.set_timer);

        infraredSetButton = (Button) findViewById(R.id.btn_set_infrared);
        // Default of 90 seconds, shown until refreshValues fills in a stored or device value.
        infraredSetButton.setText("" + 90);

        beginButton = (Button) findViewById(R.id.btn_begin);
        endButton = (Button) findViewById(R.id.btn_end);

        seekBar = (SeekBar) findViewById(R.id.seekbar);

        // Progress 10 matches the 90 label: (10/5+1)*30 = 90. The listener is attached afterwards,
        // so this call does not rewrite the label.
        seekBar.setProgress(10);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Maps progress to seconds in 30-second steps using integer division: progress 0-4
                // gives 30, 10-14 gives 90, 25 gives 180.
                int seconds = (progress / 5 + 1) * 30;
                infraredSetButton.setText("" + seconds);
            }
        });


        loadLedSettings();

        initPopup();
    }

    /**
     * Copies the chosen mode and values into the fetched object so that xmSetLmParam sends them.
     * It does nothing when no object was loaded. The log line reads params[0], so params must have
     * at least one entry.
     */
    private void setData(int mode, int[] params) {
        XmLog.debug("AAAAA", "setData :mode=" + mode + ",values[0]=" + params[0]);
        if (this.mLedBright != null) {
            this.mLedBright.setMode(mode);
            this.mLedBright.setValues(params);
        }
    }

    /**
     * 显示定时度、低照度 细节设置,并设置阴影
     */
    private void showPopup(PopupWindow popup) {
        // Centres the popup in the window, using nextButton only as the anchor view. The window is
        // then dimmed to 0.7 alpha, and the timer popup's dismiss listener sets it back to 1.
        popup.showAtLocation(nextButton, Gravity.CENTER, 0, 0);
        getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
    }
    
    /**
     * Newer firmware reads the full parameter set, older firmware reads only brightness. Either
     * way the mode travels to the handler as message 0. On error both branches post mode 0, so the
     * lay_manul row shows as selected while mode stays -1.
     */
    private void loadLedSettings(){
        if (FirmwareVersions.isSupported(3, version)) {
            IXmInfoManager manager = xmSystem.xmGetInfoManager(cameraId);
            manager.xmGetLmParam(new OnXmListener<XmLedBright>() {
                @Override
                public void onErr(XmErrInfo err) {
                    handleError(err.errId, err.errCode);
                    Message msg = handler.obtainMessage(0);
                    msg.obj = 0;
                    handler.sendMessage(msg);
                }

                @Override
                public void onSuc(XmLedBright ledBright) {
                    // Stored before the message is sent so that refreshValues, run by the handler,
                    // sees it.
                    mLedBright = ledBright;
                    // A device that reports no values falls back to a brightness of 50.
                    if (ledBright.getValues() == null) {
                        brightValue = 50;
                    } else {
                        brightValue = ledBright.getValues()[0];
                    }
                    Message msg = handler.obtainMessage(0);
                    msg.obj = ledBright.getMode();
                    handler.sendMessage(msg);
                    // Keeps the local mode in step with the device, so tapping the row that is
                    // already selected changes nothing.
                    mode = ledBright.getMode();
                }
            });
        } else {
            IXmInfoManager manager = xmSystem.xmGetInfoManager(cameraId);
            manager.xmGetBrightness(new OnXmListener<XmLedBright>() {
                @Override
                public void onErr(XmErrInfo err) {
                    handleError(err.errId, err.errCode);
                    Message msg = handler.obtainMessage(0);
                    msg.obj = 0;
                    handler.sendMessage(msg);
                }

                @Override
                public void onSuc(XmLedBright ledBright) {
                    mLedBright = ledBright;
                    // Older firmware reports brightness through getValue rather than the values
                    // array.
                    brightValue = ledBright.getValue();

                    Message msg = handler.obtainMessage(0);
                    msg.obj = ledBright.getMode();
                    handler.sendMessage(msg);
                    mode = ledBright.getMode();
                }
            });
        }
    }

    /**
     * Builds one timer popup that both the begin and end buttons share. Which label receives the
     * picked time depends on which listener onClick last put on the sure button. The popup is
     * focusable and ignores outside touches, so it closes only through its own buttons or the
     * system.
     */
    private void initPopup() {
        popupView = LayoutInflater.from(this).inflate(
                R.layout.timerpicker_popupwindoe, null);
        timerPopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        hourPicker = (NumberPicker) popupView.findViewById(R.id.timepicker_start);
        minutePicker = (NumberPicker) popupView.findViewById(R.id.timepicker_end);
        sureButton = (Button) popupView.findViewById(R.id.time_set_sure);
        cancelButton = (Button) popupView.findViewById(R.id.time_set_cancel);
        titleText = (TextView) popupView.findViewById(R.id.tv_title);
        toText = (TextView) popupView.findViewById(R.id.tv_to);
        toText.setText(getResources().getString(R.string.set_point_to));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timerPopup.isShowing()) {
                    timerPopup.dismiss();
                }
            }
        });

        // Hours run 0-23 and minutes 0-59. Both
        // the begin and end buttons reuse this same pair.
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);
        // Both pickers show two-digit numbers through format, e.g. 5 as "05".
        hourPicker.setFormatter(this);
        minutePicker.setFormatter(this);

        timerPopup.setFocusable(true);
        timerPopup.setOutsideTouchable(false);
        // Applies the focus and touch settings above to the popup.
        timerPopup.update();

        // Runs on every close, whether by sure, cancel or the system, so the dimming from
        // showPopup is always undone.
        timerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

    }

    /**
     * Put on the sure button by the btn_begin tap. It closes the popup and sends MSG_SET_STARTVAL
     * with the hour in arg1 and the minute in arg2. The handler writes "HH:MM" into beginButton,
     * which parseTimeToSeconds reads back on finish.
     */
    private View.OnClickListener startTimerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (timerPopup.isShowing()) {
                timerPopup.dismiss();
            }
            Message msg = handler.obtainMessage();
            msg.what = BrightLightHandler.MSG_SET_STARTVAL;
            msg.arg1 = hourPicker.getValue();
            msg.arg2 = minutePicker.getValue();

            handler.sendMessage(msg);
        }
    };

    /**
     * The end-time counterpart: the same steps, but MSG_SET_STOPVAL updates endButton.
     */
    private View.OnClickListener endTimerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (timerPopup.isShowing()) {
                timerPopup.dismiss();
            }
            Message msg = handler.obtainMessage();
            msg.what = BrightLightHandler.MSG_SET_STOPVAL;
            msg.arg1 = hourPicker.getValue();
            msg.arg2 = minutePicker.getValue();

            handler.sendMessage(msg);
        }
    };

    /**
     * Clears all four check icons and both detail panels, so that after a tap exactly one row
     * shows as selected.
     */
    private void hideAllModes() {
        autoIcon.setVisibility(View.INVISIBLE);
        manulIcon.setVisibility(View.INVISIBLE);
        infraredIcon.setVisibility(View.INVISIBLE);
        timerIcon.setVisibility(View.INVISIBLE);

        infraredSettings.setVisibility(View.GONE);
        timerSettings.setVisibility(View.GONE);
    }

    /**
     * 格式化设置时间，把秒数显示成时刻值
     */
    private String formatDuration(int time) {
        // Seconds to "HH:MM" with the seconds dropped. For example, 27000 gives hr = 7 and min =
        // 450 % 60 = 30, so "07:30". Hours are not wrapped: 90000 gives "25:00".
        int hr = time / 60 / 60;
        int min = time / 60 % 60;
        return format(hr) + ":" + format(min);
    }
    
    /**
     * Called from the handler after each load. Newer firmware shows the timer row, and shows the
     * infrared row only when the camera reports Feature_PIR. Older firmware hides both, leaving
     * only manual and auto.
     */
    private void updateVisibility(){
        if (FirmwareVersions.isSupported(3, version)) {
            timerLayout.setVisibility(View.VISIBLE);
            if(xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR, cameraId)){
                infraredLayout.setVisibility(View.VISIBLE);
            }else {
                infraredLayout.setVisibility(View.GONE);
            }
        }else {
            timerLayout.setVisibility(View.GONE);
            infraredLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Fills the labels from stored preferences first (90 seconds, and 0 for both times, i.e.
     * "00:00"). It then overrides them from the device values, but only for the device's current
     * mode. It does nothing when the load failed.
     */
    private void refreshValues() {
        if (mLedBright != null) {
            int val = prefs.getInt("LedBrightPirTime_" + cameraId, 90);
            int beginTime = prefs.getInt("LedBrightRecordTimeBegin_" + cameraId, 0);
            int endTime = prefs.getInt("LedBrightRecordTimeEnd_" + cameraId, 0);
            infraredSetButton.setText("" + val);
            // The inverse of the seekbar mapping: 90/30*5-5 = 10, and progress 10 maps back to 90.
            // A 30-second value gives progress 0.
            seekBar.setProgress(val / 30 * 5 - 5);
            beginButton.setText("" + formatDuration(beginTime));
            endButton.setText("" + formatDuration(endTime));
            // Handle values
            if (mLedBright.getValues() == null) {
                XmLog.debug("AAAAA", "mLedBright.getValues()==null");
            } else {
                // Infrared mode reads values[1] and timer mode reads values[2] and values[3], so
                // the device must supply at least that many entries.
                if (mLedBright.getMode() == 2) {
                    XmLog.debug("AAAAA",
                            "PirMode value[1]"
                                    + mLedBright.getValues()[1]);
                    infraredSetButton.setText(""
                            + mLedBright.getValues()[1]);
                    seekBar.setProgress(mLedBright.getValues()[1] / 30 * 5 - 5);
                }
                if (mLedBright.getMode() == 3) {
                    XmLog.debug("AAAAA",
                            "TimerMode value[2-3]"
                                    + mLedBright.getValues()[2] + ","
                                    + mLedBright.getValues()[3]);
                    beginButton.setText(formatDuration(mLedBright.getValues()[2]));
                    endButton.setText(formatDuration(mLedBright.getValues()[3]));
                }
            }
        }
    }
    
    /**
     * Used after older firmware switches to auto mode. It reads the brightness and raises it to 50
     * if it is lower. Every outcome ends the screen with MSG_OP_FINISH and mode 1: read error, set
     * success, set error, or no change needed.
     */
    private void ensureMinBrightness(){
        final IXmInfoManager manager=xmSystem.xmGetInfoManager(cameraId);
        manager.xmGetBrightness(new OnXmListener<XmLedBright>() {
            
            @Override
            public void onErr(XmErrInfo err) {
                Message msg = handler.obtainMessage(BrightLightHandler.MSG_OP_FINISH);
                msg.obj = 1;
                handler.sendMessage(msg);
            }
            
            @Override
            public void onSuc(XmLedBright ledBright) {
                if(ledBright.getValue()<50){
                    manager.xmSetBrightness(50, new OnXmSimpleListener() {
                        
                        @Override
                        public void onSuc() {
                            Message msg = handler.obtainMessage(BrightLightHandler.MSG_OP_FINISH);
                            msg.obj = 1;
                            handler.sendMessage(msg);
                            
                            Intent intent = new Intent();
                            // Sent only when the brightness was actually raised, telling any
                            // receiver registered for this action that the LED value changed.
                            intent.setAction("com.pelrelio.camera.ledvalue.changed");
                            sendBroadcast(intent);
                        }
                        
                        @Override
                        public void onErr(XmErrInfo err) {
                            Message msg = handler.obtainMessage(BrightLightHandler.MSG_OP_FINISH);
                            msg.obj = 1;
                            handler.sendMessage(msg);
                        }
                    });
                }else {
                    Message msg = handler.obtainMessage(BrightLightHandler.MSG_OP_FINISH);
                    msg.obj = 1;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public boolean handleError(int errId, int errCode) {
        // Always returns false, so every caller that checks the result shows the operate_err
        // toast.
        return false;
    }

    @Override
    public String format(int value) {
        // Pads values below 10 with a leading zero: 7 becomes "07" and 12 stays "12". The pickers
        // and all time labels use it.
        String number = String.valueOf(value);
        return (value >= 10) ? number : ("0" + number);
    }

    @Override
    public void onClick(View v) {
        // Auto mode never sends a brightness below this value.
        int defaultvalue = 50;
        switch (v.getId()) {
            case R.id.lay_auto:
                // Row taps only change the local selection. Nothing reaches the device until the
                // finish button is pressed.
                if (mode != 1) {
                    hideAllModes();
                    autoIcon.setVisibility(View.VISIBLE);
                    mode = 1;
                }
                break;
            case R.id.lay_manul:
                if (mode != 0) {
                    hideAllModes();
                    manulIcon.setVisibility(View.VISIBLE);
                    mode = 0;
                }
                break;
            case R.id.lay_infrared:
                if (mode != 2) {
                    hideAllModes();
                    infraredIcon.setVisibility(View.VISIBLE);
                    infraredSettings.setVisibility(View.VISIBLE);
                    mode = 2;
                }
                break;
            case R.id.lay_timer:
                if (mode != 3) {
                    hideAllModes();
                    timerIcon.setVisibility(View.VISIBLE);
                    timerSettings.setVisibility(View.VISIBLE);
                    mode = 3;
                }
                break;
            // Sends only when some row is selected. Otherwise the screen closes as cancelled with
            // no result data.
            case R.id.btn_common_title_next:
                if (autoIcon.getVisibility() == View.VISIBLE
                        || manulIcon.getVisibility() == View.VISIBLE
                        || infraredIcon.getVisibility() == View.VISIBLE
                        || timerIcon.getVisibility() == View.VISIBLE) {
                    // Without a loaded object there is nothing to send, so it shows an error and
                    // leaves.
                    if (mLedBright == null) {
                        ToastUtils.show(this,
                                R.string.operate_err);
                        onBackPressed();
                        return;
                    }
                    SharedPreferences.Editor editor = prefs.edit();
                    this.ledValues = new int[6];
                    if (mode == 0)
                        this.ledValues[0] = brightValue;
                    // Auto mode keeps brightness at least 50: a stored 30 is sent as 50, while 70
                    // stays 70.
                    if (mode == 1) {
                        this.ledValues[0] = brightValue >= 50 ? brightValue
                                : defaultvalue;
                    }
                    if (mode == 2) {
                        this.ledValues[0] = brightValue;
                        // The infrared label holds seconds, set by the seekbar or by
                        // refreshValues, and is parsed back as an integer here.
                        this.ledValues[1] = Integer
                                .valueOf(infraredSetButton.getText().toString());
                        editor.putInt("LedBrightPirTime_" + cameraId,
                                this.ledValues[1]);
                    }
                    if (mode == 3) {
                        this.ledValues[0] = brightValue;
                        this.ledValues[2] = parseTimeToSeconds(beginButton.getText()
                                .toString());
                        this.ledValues[3] = parseTimeToSeconds(endButton.getText()
                                .toString());
                        editor.putInt("LedBrightRecordTimeBegin_" + cameraId,
                                this.ledValues[2]);
                        editor.putInt("LedBrightRecordTimeEnd_" + cameraId,
                                this.ledValues[3]);
                    }
                    // Preferences are committed before the device call, so the saved infrared time
                    // and timer range persist even if the send fails.
                    editor.commit();
                    setData(mode, ledValues);

                    XmLog.debug("AAAAA", "version:" + version);
                    // Newer firmware sends the whole object; older firmware only switches the
                    // brightness mode.
                    if (FirmwareVersions.isSupported(3, version)) {
                        IXmInfoManager manager = xmSystem.xmGetInfoManager(cameraId);
                        manager.xmSetLmParam(mLedBright, new OnXmSimpleListener() {
                            
                            @Override
                            public void onSuc() {
                                Message msg = handler.obtainMessage(BrightLightHandler.MSG_OP_FINISH);
                                // The chosen mode goes back to the caller. The LED change
                                // broadcast is sent only for mode 0.
                                msg.obj = mode;
                                handler.sendMessage(msg);
                                if (mode == 0) {
                                    Intent intent = new Intent();
                                    intent.setAction("com.pelrelio.camera.ledvalue.changed");
                                    sendBroadcast(intent);
                                }
                            }
                            
                            @Override
                            public void onErr(XmErrInfo err) {
                                if(!handleError(err.errId, err.errCode)){
                                    ToastUtils.show(DeviceBrightLightSettingActivity.this,
                                            R.string.operate_err);
                                }
                            }
                        });
                    } else {
                        // Only the auto and manual rows are handled on older firmware, where
                        // updateVisibility hides the infrared and timer rows. Auto finishes
                        // through ensureMinBrightness, manual finishes at once with mode 0.
                        if (autoIcon.getVisibility() == View.VISIBLE) {
                            xmSystem.xmGetInfoManager(cameraId).xmSetBrightnessMode(1, new OnXmSimpleListener() {

                                @Override
                                public void onSuc() {
                                    ensureMinBrightness();
                                }

                                @Override
                                public void onErr(XmErrInfo err) {
                                    if(!handleError(err.errId, err.errCode)){
                                        ToastUtils.show(DeviceBrightLightSettingActivity.this,
                                                R.string.operate_err);
                                    }
                                }
                            });
                        } else if (manulIcon.getVisibility() == View.VISIBLE) {
                            xmSystem.xmGetInfoManager(cameraId).xmSetBrightnessMode(0, new OnXmSimpleListener() {
                                
                                @Override
                                public void onSuc() {
                                    Message msg = handler.obtainMessage(BrightLightHandler.MSG_OP_FINISH);
                                    msg.obj = 0;
                                    handler.sendMessage(msg);
                                }
                                
                                @Override
                                public void onErr(XmErrInfo err) {
                                    if(!handleError(err.errId, err.errCode)){
                                        ToastUtils.show(DeviceBrightLightSettingActivity.this,
                                                R.string.operate_err);
                                    }
                                }
                            });
                        }
                    }

                } else {
                    // No row selected: close with RESULT_CANCELED and no data.
                    setResult(RESULT_CANCELED);
                    finish();
                    playExitAnim();
                }
                break;
            case R.id.btn_set_infrared:
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPopup(infraredPopup);
                    }
                });
                break;
            case R.id.btn_bar_back:
                onBackPressed();
                break;
            // Sets the popup title, points the sure button at the start listener, and loads the
            // pickers from the current "HH:MM" label. The popup itself is shown from a posted
            // Runnable, after this click has been handled.
            case R.id.btn_begin:
                titleText.setText(getResources().getString(
                        R.string.set_timer_on));
                sureButton.setOnClickListener(startTimerClickListener);

                String startText = beginButton.getText().toString();
                String[] splited = startText.split(":");
                int hr = Integer.valueOf(splited[0]);
                int min = Integer.valueOf(splited[1]);
                hourPicker.setValue(hr);
                minutePicker.setValue(min);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPopup(timerPopup);
                    }
                });
                break;
            // Same steps as the begin button, but the sure button gets the end listener and the
            // pickers load from endButton's label.
            case R.id.btn_end:
                titleText.setText(getResources()
                        .getString(R.string.set_timer_off));
                sureButton.setOnClickListener(endTimerClickListener);

                String endText = endButton.getText().toString();
                String[] endSplited = endText.split(":");
                int endhr = Integer.valueOf(endSplited[0]);
                int endmin = Integer.valueOf(endSplited[1]);
                hourPicker.setValue(endhr);
                minutePicker.setValue(endmin);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPopup(timerPopup);
                    }
                });
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_bright_light_setting);

        // Without a current account the screen closes right away and none of the fields below are
        // set.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
        } else {
            prefs = this.getSharedPreferences("SHAREDPERENCES_NAME",
                    MODE_PRIVATE);

            // Defaults to camera 0 when the caller passes no id.
            cameraId = getIntent().getIntExtra("device_camera_id", 0);
            version = getIntent().getStringExtra("version");


            // Created before initViews because the load callbacks started there post to it.
            handler = new BrightLightHandler(this);

            setActionListener(this);

            initViews();
        }
    }

    /**
     * Static, and holds the activity only through a weak reference, so queued messages do not keep
     * a closed screen alive. Message codes: 0 after loading, MSG_OP_FINISH to close with a result,
     * 2 to set the infrared time, and MSG_SET_STARTVAL and MSG_SET_STOPVAL for the timer labels.
     */
    private static class BrightLightHandler extends Handler {

        WeakReference<DeviceBrightLightSettingActivity> activityRef;

        BrightLightHandler(DeviceBrightLightSettingActivity activity) {
            activityRef = new WeakReference<DeviceBrightLightSettingActivity>(
                    activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Drops any message that arrives after the activity has been collected, so
            // handleMessage never sees a null reference.
            if (activityRef.get() == null) {
                return;
            } else {
                super.dispatchMessage(msg);
            }
        }

        public static final int MSG_SET_STARTVAL = 3;
        public static final int MSG_SET_STOPVAL = 4;
        public static final int MSG_OP_FINISH = 1;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Visibility and labels are refreshed first, then the icon for the mode in obj is
                // shown. After a load error obj is 0, so the manual row is shown.
                case 0:
                    activityRef.get().updateVisibility();
                    activityRef.get().refreshValues();
                    
                    if((Integer)msg.obj == 0){
                        activityRef.get().manulIcon.setVisibility(View.VISIBLE);
                    }else if((Integer)msg.obj == 1){
                        activityRef.get().autoIcon.setVisibility(View.VISIBLE);
                    } else if((Integer)msg.obj == 2){
                        activityRef.get().infraredIcon.setVisibility(View.VISIBLE);
                        activityRef.get().infraredSettings.setVisibility(View.VISIBLE);
                    }else if ((Integer)msg.obj == 3) {
                        activityRef.get().timerIcon.setVisibility(View.VISIBLE);
                        activityRef.get().timerSettings.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_OP_FINISH:
                    // DeviceSettingActivity only names the target of the result intent.
                    // DATA_RESULT_MODE carries the mode code from obj.
                    Intent intent = new Intent(activityRef.get(),
                            DeviceSettingActivity.class);
                    intent.putExtra(
                            "DATA_RESULT_MODE",
                            (Integer)msg.obj);
                    // The result code is RESULT_CANCELED. The chosen mode rides along
                    // in the intent.
                    activityRef.get().setResult(RESULT_CANCELED, intent);
                    activityRef.get().finish();
                    activityRef.get().playExitAnim();
                    break;
                case 2:
                    // arg1 counts 30-second steps. For arg1 = 3 the label becomes "90" and
                    // progress becomes 14, which the seekbar maps back to (14/5+1)*30 = 90.
                    activityRef.get().infraredSetButton.setText("" + msg.arg1 * 30);
                    activityRef.get().seekBar.setProgress(msg.arg1 * 5 - 1);
                    break;
                case MSG_SET_STARTVAL:
                    // Writes the picked hour and minute as "HH:MM", the format that
                    // parseTimeToSeconds and the begin button's picker loading expect.
                    activityRef.get().beginButton.setText(activityRef.get().format(msg.arg1)
                            + ":" + activityRef.get().format(msg.arg2));
                    break;
                case MSG_SET_STOPVAL:
                    activityRef.get().endButton.setText(activityRef.get().format(msg.arg1)
                            + ":" + activityRef.get().format(msg.arg2));
                    break;
            }
        }
    }
}
