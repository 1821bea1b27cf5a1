/*
 * Lists the cameras owned by the current account with their alarm state, and lets the user switch
 * a camera's alarm off or open its motion-area or alarm-type settings. On create it reads camera
 * infos from the monitor registered as "TAG_DEV_MONITOR" and wraps the owned ones in
 * deviceWrappers. It then asks each online camera for its Wi-Fi info and, depending on firmware
 * level, for its alarm state, rebuilding the list adapter as each answer arrives. The activity
 * observes the monitor, and each update copies online flags onto the existing wrappers and reloads
 * every alarm state. Device calls answer through callbacks, so list changes are posted through
 * uiHandler.
 */
package com.pelrelio.activity.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelrelio.R;
import com.pelrelio.activity.device.DeviceAlarmTypeSettingActivity2;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.listener.ActionListener;
import com.pelrelio.model.CameraInfo;
import com.pelrelio.model.DeviceWrapper;
import com.pelrelio.monitor.DeviceDataSource;
import com.pelrelio.monitor.DeviceMonitor;
import com.pelrelio.monitor.ServiceRegistry;
import com.pelrelio.myutil.log.Logger;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.util.FirmwareVersions;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.handler.WeakHandler;
import com.nordaren.utils.log.XmLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Serves as the list adapter's callback (passed in bindListAdapter), its own action listener and
 * the monitor's observer; the last two are registered in onCreate.
 */
public class AlarmAreaSetActivity extends BaseActivity implements DeviceAlarmAdapter.Callback, ActionListener, Observer {

    private ListView deviceListView;
    /**
     * Latest camera list from the monitor, including devices this account does not own;
     * initDeviceList builds wrappers from it and syncDeviceStates copies online flags from it.
     */
    private List<CameraInfo> deviceItems;
    private DeviceMonitor monitorManager;
    /**
     * Owned devices shown in the list; created empty in onCreate, filled once by initDeviceList
     * and then changed in place by the state loaders, so every adapter built from it sees the same
     * objects.
     */
    private List<DeviceWrapper> deviceWrappers;
    /**
     * Replaced on every bindListAdapter call, so setAlarmStateOnUi notifies whichever adapter was
     * built last.
     */
    private DeviceAlarmAdapter adapter;
    /**
     * Only ever made visible here, when the monitor has no cameras or none of them is owned.
     */
    private LinearLayout emptyView;


    /**
     * Copies only the online flag from the monitor's list onto wrappers with the same camera id.
     * Devices that have no wrapper (not owned by this account, or newly added) are ignored and
     * never appended here.
     */
    private void syncDeviceStates(){
        if (deviceItems!=null) {
            for (int i = 0; i < deviceItems.size(); i++) {
                for (int j=0; j<deviceWrappers.size(); j++){
                    // Matching is by camera id, so one monitor entry updates every wrapper with
                    // that id; with 3 monitor entries and 2 wrappers this makes 6 comparisons.
                    if (deviceItems.get(i).getDevice().getmCameraId() == deviceWrappers.get(j).getDevice().getmCameraId()) {
                        deviceWrappers.get(j).setOnline(deviceItems.get(i).isOnline());
                    }
                }
            }
        }
    }

    /**
     * 加载设备移动侦测的状态。
     */
    private void loadAlarmStates(final List<DeviceWrapper> devices) {
        // Bound before any request so the list shows the current wrappers at once, even when every
        // device is offline.
        bindListAdapter();
        // With no device there is nothing to wait for, so no loading is shown.
        if (devices.size() > 0) {
            showLoading();
        }
        for (int i = 0; i < devices.size(); i++) {
            final int index = i;
            // Only online devices are queried; offline ones keep whatever alarm flag their wrapper
            // already has.
            if (devices.get(i).isOnline()) {
                final IXmInfoManager infoManager = xmSystem.xmGetInfoManager(devices.get(i).getDevice().getmCameraId());
                // The Wi-Fi info is fetched only for its firmware version, which decides which
                // alarm-state call is used.
                infoManager.xmGetWifi(new OnXmListener() {


                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        // A failed read leaves this wrapper's alarm flag unchanged; the list is
                        // still rebound so it shows updates from other devices.
                        handleError(xmErrInfo.errId, xmErrInfo.errCode);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                bindListAdapter();
                            }
                        });
                        // Loading is hidden when the callback for the last device in the list
                        // arrives, whichever branch it ends in; callbacks for earlier devices
                        // leave the indicator alone.
                        if (index == devices.size()-1) {
                            hideLoading();
                        }
                    }

                    @Override
                    public void onSuc(Object o) {

                        handleWifi((XmWifi) o);
                    }

                    public void handleWifi(XmWifi xmWifi) {
                        // Firmware that passes level 3 reports a mode array through
                        // xmGetSwitchAlarmState; otherwise a single state is read through
                        // xmGetAlarmSwitchState.
                        if (FirmwareVersions.isSupported(3, xmWifi.getVersion())) {
                            infoManager.xmGetSwitchAlarmState(new OnXmListener() {


                                @Override
                                public void onErr(XmErrInfo xmErrInfo) {
                                    handleError(xmErrInfo.errId, xmErrInfo.errCode);
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            bindListAdapter();
                                        }
                                    });
                                    if (index == devices.size()-1) {
                                        hideLoading();
                                    }
                                }

                                @Override
                                public void onSuc(Object o) {

                                    handleAlarmInfo((XmAlarmInfo) o);
                                }

                                public void handleAlarmInfo(XmAlarmInfo xmAlarmInfo) {

                                    if (xmAlarmInfo.getMode() != null) {
                                        // The alarm counts as on when any of slots 0, 1 or 3 is
                                        // nonzero, and slot 2 and later slots are not checked. For
                                        // example, mode {0, 0, 7, 0} gives false and {0, 0, 0, 2}
                                        // gives true. A null mode keeps the previous flag, and a
                                        // non-null mode needs at least four entries.
                                        devices.get(index).setAlarmEnabled(xmAlarmInfo.getMode()[0] != 0 || xmAlarmInfo.getMode()[1] != 0 || xmAlarmInfo.getMode()[3] != 0);
                                    }
                                    // Rebinding is posted through uiHandler because the adapter is
                                    // touched from inside the device callback.
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            bindListAdapter();
                                        }
                                    });
                                    if (index == devices.size()-1) {
                                        hideLoading();
                                    }
                                }
                            });
                        } else {


                            infoManager.xmGetAlarmSwitchState(new OnXmListener() {


                                @Override
                                public void onErr(XmErrInfo xmErrInfo) {
                                    handleError(xmErrInfo.errId, xmErrInfo.errCode);
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            bindListAdapter();
                                        }
                                    });
                                    if (index == devices.size()-1) {
                                        hideLoading();
                                    }
                                }

                                @Override
                                public void onSuc(Object o) {

                                    handleAlarmInfo((XmAlarmInfo) o);
                                }

                                public void handleAlarmInfo(XmAlarmInfo xmAlarmInfo) {

                                    // Any nonzero state, positive or negative, marks the alarm on;
                                    // 0 marks it off.
                                    devices.get(index).setAlarmEnabled(xmAlarmInfo.getState() != 0);
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            bindListAdapter();
                                        }
                                    });
                                    if (index == devices.size()-1) {
                                        hideLoading();
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                // Only hideLoading depends on the index, and an offline last device still ends the
                // indicator; the rebind runs directly because no callback is involved.
                if (i == devices.size()-1)
                    hideLoading();
                bindListAdapter();
            }
        }
    }


    /**
     * The wrapper update and notifyDataSetChanged run together in one posted Runnable, and every
     * wrapper with the given camera id is updated. The adapter must already exist, which holds
     * once bindListAdapter has run with a non-empty list.
     */
    private void setAlarmStateOnUi(final boolean enabled, final int cameraId) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < deviceWrappers.size(); i++) {
                    if (deviceWrappers.get(i).getDevice().getmCameraId() == cameraId){
                        deviceWrappers.get(i).setAlarmEnabled(enabled);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Called once from onCreate. It builds wrappers only for owned devices, each starting with the
     * monitor's online flag, then either loads alarm states or shows the empty view.
     */
    private synchronized void initDeviceList() {
        // Logs true when the monitor service is absent; the list then stays empty and the empty
        // view is not shown either.
        Logger.log("AlarmAreaSetActivity initDeviceList{}", monitorManager == null);
        if (monitorManager != null) {
            deviceItems = monitorManager.getCameraInfos();
            if (deviceItems != null && deviceItems.size() > 0) {
                for (int i = 0; i < deviceItems.size(); i++) {
                    DeviceWrapper wrapper = new DeviceWrapper();
                    wrapper.setDevice(deviceItems.get(i).getDevice());
                    wrapper.setOnline(deviceItems.get(i).isOnline());

                    // only devices owned by the current account are listed
                    if(wrapper.getDevice().getmOwnerType()==XmDevice.Owner) {
                        deviceWrappers.add(wrapper);
                    }
                }
                // deviceWrappers always exists by now because onCreate creates it first, so only
                // the size decides between loading and the empty view.
                if (deviceWrappers != null && deviceWrappers.size() > 0) {
                    loadAlarmStates(deviceWrappers);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initViews() {
        setBarTitle(R.string.alarm);
        bindClick(R.id.btn_bar_back);
        // Must run before initDeviceList, which may make this view visible.
        emptyView = findViewById(R.id.lay_dev_none);
    }

    /* 加载显示设备的ListView */
    private void bindListAdapter() {
        // The ListView is looked up again on each call; when there are no wrappers no adapter is
        // set, so any earlier adapter stays attached.
        deviceListView = findViewById(R.id.lv_device_alarmset);
        if (deviceWrappers.size() > 0) {
            // A new adapter is built around the shared wrapper list on every call instead of
            // notifying the existing one.
            adapter = new DeviceAlarmAdapter(this, deviceWrappers, this);
            deviceListView.setAdapter(adapter);
        }
    }

    /**
     * 打开侦测区域设置。
     */
    private void openAlarmAreaSettings(final int cameraId) {
        final IXmInfoManager infoManager = xmSystem.xmGetInfoManager(cameraId);
        showLoading();
        // Motion parameters are read first; the detail screen receives them as the "param" extra
        // together with "device_camera_id".
        infoManager.xmGetMotionParams(new OnXmListener() {
            @Override
            public void onSuc(Object o) {
                handleMotionParam((XmMotionParam) o);
            }

            public void handleMotionParam(final XmMotionParam param) {
                hideLoading();
                // These logs read region entries 0 to 4 and panoramic entries 0 to 3, so those
                // arrays need at least five and four entries or this callback throws.
                Logger.log("XmMotionParam param regin{}", param.getRegion()[0] + "--" + param.getRegion()[1] + "--" + param.getRegion()[2] + "--" + param.getRegion()[3] + " " + param.getRegion()[4] + " " + param.getRegion()[4]);
                Logger.log("XmMotionParam param getPanoranic{}", param.getPanoranic()[0] + "--" + param.getPanoranic()[1] + "--" + param.getPanoranic()[2] + "--" + param.getPanoranic()[3]);
                XmLog.debug("Demo", "XmMotionParam" + param.getRegion()[0] + "--" + param.getRegion()[1] + "--" + param.getRegion()[2] + "--" + param.getRegion()[3]);

                // With Feature_FireSmart, the switch alarm state is also read so reserve slot 0
                // can be passed as "FireSensitivity"; without it, the detail screen opens at once.
                if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_FireSmart, cameraId)) {
                    infoManager.xmGetSwitchAlarmState(new OnXmListener() {
                        @Override
                        public void onSuc(Object o) {
                            handleAlarmInfo((XmAlarmInfo) o);
                        }

                        @Override
                        public void onErr(XmErrInfo xmErrInfo) {
                            hideLoading();
                            handleError(xmErrInfo.errId, xmErrInfo.errCode);
                        }

                        public void handleAlarmInfo(final XmAlarmInfo info) {
                            hideLoading();
                            // On this path the detail screen is started from a posted Runnable; in
                            // the else branch it is started directly inside the motion-param
                            // callback.
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    final Intent intent = new Intent(AlarmAreaSetActivity.this, AlarmAreaSetDetailActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("param", param);
                                    bundle.putInt("device_camera_id", cameraId);
                                    // A null reserve array leaves out the "FireSensitivity" extra
                                    // entirely.
                                    if (info.getReserve1() != null) {
                                        XmLog.info("AAAAA", "AlarmAreaSetActivity Reserve1:" + info.getReserve1()[0]);
                                        bundle.putInt("FireSensitivity", info.getReserve1()[0]);
                                    } else {
                                        XmLog.info("AAAAA", "AlarmAreaSetActivity Reserve1 is null!");
                                    }
                                    intent.putExtras(bundle);
                                    // The result returns to onActivityResult under
                                    // REQUEST_CODE_ALARMACTIVITY.
                                    startActivityForResult(intent, REQUEST_CODE_ALARMACTIVITY);
                                    startActivityAnim();

                                }
                            });
                        }
                    });
                } else {
                    hideLoading();
                    final Intent intent = new Intent(AlarmAreaSetActivity.this, AlarmAreaSetDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("param", param);
                    bundle.putInt("device_camera_id", cameraId);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE_ALARMACTIVITY);
                    startActivityAnim();

                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                hideLoading();
                handleError(xmErrInfo.errId, xmErrInfo.errCode);
            }
        });
    }

    @Override
    protected void handleViewClick(int viewId) {
        // Only the bar's back button is bound, in initViews, so it is the only case handled.
        switch (viewId) {
            case R.id.btn_bar_back:
                onBackPressed();
                break;

        }
    }

    /**
     * Every branch writes a disabled state, whatever the checkbox shows. On success the wrapper is
     * set to off and a "com.xm.alarmswitchchange" broadcast carries the camera id.
     */
    @Override
    public void onSwitchClick(View checkbox, final int cameraId) {
        showLoading();
        // The Wi-Fi info supplies the firmware version that selects one of three write formats.
        xmSystem.xmGetInfoManager(cameraId).xmGetWifi(new OnXmListener() {
            @Override
            public void onSuc(Object o) {
                handleWifi((XmWifi) o);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                hideLoading();
                // This class's handleError always returns false, so every failure here ends in the
                // operate_err toast.
                if (!handleError(xmErrInfo.errId, xmErrInfo.errCode)) {
                    ToastUtils.show(AlarmAreaSetActivity.this, R.string.operate_err);
                }
            }

            public void handleWifi(XmWifi xmWifi) {
                // Level 4 is checked before level 3, so firmware passing both takes this branch.
                // It sends a 16-slot all-zero mode array plus a 4-slot reserve array filled with
                // -1.
                if (FirmwareVersions.isSupported(4, xmWifi.getVersion())) {
                    XmAlarmInfo  xmAlarmInfo = new XmAlarmInfo();
                    int mode[] = new int[16];
                    int reserve[] = new int[4];
                    Arrays.fill(reserve, -1);
                    xmAlarmInfo.setMode(mode);
                    xmAlarmInfo.setReserve1(reserve);
                    xmSystem.xmGetInfoManager(cameraId).xmSetSwitchAlarmState(xmAlarmInfo, new OnXmSimpleListener() {
                        @Override
                        public void onSuc() {
                            hideLoading();
                            setAlarmStateOnUi(false, cameraId);

                            // Receivers registered for this action learn which camera's alarm was
                            // switched off.
                            Intent intent = new Intent("com.xm.alarmswitchchange");
                            intent.putExtra("cameraId", cameraId);
                            sendBroadcast(intent);
                        }

                        @Override
                        public void onErr(XmErrInfo xmErrInfo) {
                            hideLoading();
                            if (!handleError(xmErrInfo.errId, xmErrInfo.errCode)) {
                                ToastUtils.show(AlarmAreaSetActivity.this, R.string.operate_err);
                            }
                        }
                    });
                } else {
                    // Level 3 firmware gets only the 16-slot all-zero mode array, with no reserve
                    // values set.
                    if (FirmwareVersions.isSupported(3, xmWifi.getVersion())) {
                        XmAlarmInfo alarmInfo = new XmAlarmInfo();
                        alarmInfo.setMode(new int[16]);
                        xmSystem.xmGetInfoManager(cameraId).xmSetSwitchAlarmState(alarmInfo, new OnXmSimpleListener() {
                            @Override
                            public void onSuc() {
                                hideLoading();
                                setAlarmStateOnUi(false, cameraId);

                                Intent intent = new Intent("com.xm.alarmswitchchange");
                                intent.putExtra("cameraId", cameraId);
                                sendBroadcast(intent);
                            }

                            @Override
                            public void onErr(XmErrInfo xmErrInfo) {
                                hideLoading();
                                if (!handleError(xmErrInfo.errId, xmErrInfo.errCode)) {
                                    ToastUtils.show(AlarmAreaSetActivity.this, R.string.operate_err);
                                }
                            }
                        });
                    } else {
                        // Older firmware takes a single state through the other setter; 0 here
                        // means off, matching how loadAlarmStates reads a zero state.
                        xmSystem.xmGetInfoManager(cameraId).xmSetAlarmSwitchState(new XmAlarmInfo(0), new OnXmSimpleListener() {
                            @Override
                            public void onSuc() {
                                hideLoading();
                                setAlarmStateOnUi(false, cameraId);

                                Intent intent = new Intent("com.xm.alarmswitchchange");
                                intent.putExtra("cameraId", cameraId);
                                sendBroadcast(intent);
                            }

                            @Override
                            public void onErr(XmErrInfo xmErrInfo) {
                                hideLoading();
                                if (!handleError(xmErrInfo.errId, xmErrInfo.errCode)) {
                                    ToastUtils.show(AlarmAreaSetActivity.this, R.string.operate_err);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public boolean handleError(int errId, int errCode) {
        return false;
    }


    @Override
    public void onAlarmTypeClick(View checkbox, final int cameraId) {
        // Opening alarm-type settings needs at least one TF card, and with none the
        // start_alert_failed toast is shown. A null info manager does nothing, not even show the
        // loading indicator.
        final IXmInfoManager infoManager = xmSystem.xmGetInfoManager(cameraId);
        if (infoManager != null) {
            showLoading();
            infoManager.xmGetTFCard(new OnXmListener() {
                @Override
                public void onSuc(Object o) {
                    handleTfCards((List<XmTFCard>) o);
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    hideLoading();
                    if (!handleError(xmErrInfo.errId, xmErrInfo.errCode)) {
                        ToastUtils.show(AlarmAreaSetActivity.this, R.string.operate_err);
                    }
                }

                public void handleTfCards(List<XmTFCard> xmTFCards) {
                    if (xmTFCards.size() > 0) {
                        Intent intent = new Intent(AlarmAreaSetActivity.this, DeviceAlarmTypeSettingActivity2.class);
                        intent.putExtra("device_camera_id", cameraId);
                        // A result code of 3 from that screen is handled in onActivityResult and
                        // can lead on to the area settings.
                        startActivityForResult(intent, REQUEST_CODE_ALARMTYPEACTIVITY);
                        startActivityAnim();
                        hideLoading();
                    } else {
                        hideLoading();
                        ToastUtils.show(AlarmAreaSetActivity.this, R.string.start_alert_failed);
                    }
                }
            });
        }
    }

    @Override
    public void onDetailClick(View checkbox, final int cameraId) {
        // Only the owner may open area settings; any other owner type gets the permission toast.
        XmDevice device = xmSystem.xmFindDevice(cameraId);
        if(device.getmOwnerType()!=XmDevice.Owner) {
            ToastUtils.show(getContext(), R.string.you_do_not_have_this_permission);
        } else {
            openAlarmAreaSettings(cameraId);
        }
    }

    /**
     * onActivityResult switches on these request codes, so the two values must differ.
     */
    private static final int REQUEST_CODE_ALARMACTIVITY = 1001;
    private static final int REQUEST_CODE_ALARMTYPEACTIVITY = 101;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_ALARMACTIVITY: {
                switch (resultCode) {
                    // RESULT_AREA_SET from the detail screen closes this screen as well.
                    case AlarmAreaSetDetailActivity.RESULT_AREA_SET:
                        finish();
                        break;
                }
                break;
            }
            case REQUEST_CODE_ALARMTYPEACTIVITY: {
                // Result code 3 with nonzero "alarmtype" and "device_camera_id" extras reopens the
                // area settings for that camera, and an absent extra reads as 0 and skips it. For
                // example, alarmtype 2 with camera 15 opens settings for camera 15, while
                // alarmtype 0 does nothing. data must be non-null here.
                if (resultCode == 3) {
                    int alarmType = data.getIntExtra("alarmtype", 0);
                    int cameraId = data.getIntExtra("device_camera_id", 0);
                    if (cameraId != 0 && alarmType != 0) {
                        openAlarmAreaSettings(cameraId);
                    }
                }
                break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_area_set);

        // Without a signed-in account the screen closes at once and no fields are set, which is
        // why onDestroy checks monitorManager for null.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
        } else {
            // The wrapper list and handler must exist before initDeviceList, since loadAlarmStates
            // binds from the list and posts through the handler.
            deviceWrappers = new ArrayList<>();
            uiHandler = new UiHandler(this);
            initViews();
            // A null result leaves the list empty and skips observer registration.
            monitorManager = (DeviceMonitor) ServiceRegistry.get("TAG_DEV_MONITOR");
            initDeviceList();
            setActionListener(this);
            if(monitorManager != null) {
                // Registered after the first load, so only later monitor changes trigger update.
                monitorManager.addObserver(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(monitorManager != null) {
            // Unregistering stops the monitor from calling update on this destroyed screen.
            monitorManager.deleteObserver(this);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The observable is cast to DeviceDataSource, so only such sources may notify this
        // observer. Online flags are copied first, then the full reload is posted through
        // uiHandler, so every update queries every online device again.
        if(observable != null) {
            deviceItems = ((DeviceDataSource) observable).getCameraInfos();
            syncDeviceStates();
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadAlarmStates(deviceWrappers);
                }
            });
        }
    }

    /**
     * Created in onCreate and used only through post.
     */
    private UiHandler uiHandler;

    /**
     * Hands the activity to WeakHandler's constructor; handleMessage only defers to the base class
     * and adds no message handling.
     */
    private class UiHandler extends WeakHandler<AlarmAreaSetActivity> {
        public UiHandler(AlarmAreaSetActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(AlarmAreaSetActivity activity, Message msg) {
            super.handleMessage(activity, msg);
        }
    }
}
