/*
 * Lets the user choose how a camera is mounted, expressed as an install angle of 0, 90, 180 or
 * 270, and writes that angle to the device. initViews shapes the choice rows by device type,
 * firmware and feature checks, then reads the current install state. ViewSettingHandler turns the
 * returned angle into a visible check mark. The rows act as a radio group over five check images,
 * and saveInstallState derives the angle from whichever image is visible, so image visibility is
 * the only selection state. Results and UI work reach the main thread through the handler, which
 * holds the activity weakly.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.listener.ActionListener;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.util.FirmwareVersions;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.log.XmLog;

import java.lang.ref.WeakReference;

public class DeviceViewSettingActivity extends BaseActivity
        implements View.OnClickListener, ActionListener {
    private Button confirmButton;
    private ImageView topImage;
    private ImageView wallImage;
    private ImageView bottomImage;
    private RelativeLayout topLayout;
    private RelativeLayout wallLayout;
    private RelativeLayout bottomLayout;
    private TextView topText;
    private TextView bottomText;
    private TextView wallText;
    private ImageView reverseImage;
    private ImageView straightImage;
    private RelativeLayout straightCardLayout;
    private RelativeLayout reverseCardLayout;
    private ViewSettingHandler handler;
    private int cameraId;
    /**
     * Read from the device_param extra. Only the type 1 firmware branch uses it, searching it for
     * the substring XD.
     */
    private String deviceParam;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_view_setting);
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
        } else {
            cameraId = getIntent().getIntExtra("device_camera_id", 0);
            deviceParam = getIntent().getStringExtra("device_param");

            handler = new ViewSettingHandler(this);
            initViews();
        }
    }

    private void initViews() {
        setBarTitle(R.string.perspective);

        confirmButton = (Button) findViewById(R.id.btn_common_title_next);
        confirmButton.setText(R.string.finish);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(this);
        topImage = (ImageView) findViewById(R.id.iv_top);
        wallImage = (ImageView) findViewById(R.id.iv_wall);
        bottomImage = (ImageView) findViewById(R.id.iv_bottom);

        reverseImage = (ImageView) findViewById(R.id.iv_wall_reverse);
        straightImage = (ImageView) findViewById(R.id.iv_wall_straight);

        wallLayout = (RelativeLayout) findViewById(R.id.lay_wall);
        topLayout = (RelativeLayout) findViewById(R.id.lay_top);
        bottomLayout = (RelativeLayout) findViewById(R.id.lay_bottom);


        straightCardLayout = (RelativeLayout) findViewById(R.id.lay_card_straight);
        reverseCardLayout = (RelativeLayout) findViewById(R.id.lay_card_reverse);


        topText = (TextView) findViewById(R.id.tv_top);
        bottomText = (TextView) findViewById(R.id.tv_bottom);
        wallText = (TextView) findViewById(R.id.tv_wall);

        // Type 2 keeps the top and bottom rows but relabels them. saveInstallState and the handler
        // also swap the angles of these two rows for this type.
        if (xmSystem.xmFindDevice(cameraId).getmDevType() == 2) {
            topText.setText(R.string.shake_top_view);
            bottomText.setText(R.string.shake_bottom_view);
        }

        // Type 1 drops the wall row and instead offers straight and reverse card rows, chosen from
        // the Wi-Fi reply. When FirmwareVersions.isSupported(3, version) holds and deviceParam
        // lacks XD, both cards show; otherwise only the straight card shows, relabelled as wall.
        if (xmSystem.xmFindDevice(cameraId).getmDevType() == 1) {
            showLoading();
            wallLayout.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.seperate)).setVisibility(View.GONE);
            xmSystem.xmGetInfoManager(cameraId).xmGetWifi(new OnXmListener() {
                @Override
                public void onSuc(Object o) {
                    applyWifi((XmWifi) o);
                }

                @Override
                public void onErr(XmErrInfo xmErrorInfo) {
                    // Without the Wi-Fi reply this type has no rows to decide on, so the screen
                    // reports a timeout and closes.
                    hideLoading();
                    ToastUtils.showLong(DeviceViewSettingActivity.this, R.string.connect_timeout);
                    finish();
                    playExitAnim();
                }

                private void applyWifi(XmWifi xmWifi) {
                    hideLoading();

                    XmLog.debug("AAAAA", ":" + xmSystem.xmFindDevice(cameraId).getmDevType() + "," +
                            deviceParam
                            + "," + xmWifi.getVersion());
                    // The device_param extra must be present for type 1 devices, because indexOf
                    // is called on it here.
                    if (FirmwareVersions.isSupported(3, xmWifi.getVersion())
                            && deviceParam.indexOf("XD") == -1) {
                        // Row changes go through handler.post so the view work runs on the main
                        // thread. Posted runnables also pass through the overridden
                        // dispatchMessage, so they are skipped once the activity is gone.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                reverseCardLayout.setVisibility(View.VISIBLE);
                                ((FrameLayout) findViewById(R.id.seperate_card_reverse)).setVisibility(View.VISIBLE);

                                straightCardLayout.setVisibility(View.VISIBLE);
                                ((FrameLayout) findViewById(R.id.seperate_card_straight)).setVisibility(View.VISIBLE);
                            }
                        });

                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((TextView) findViewById(R.id.tv_card_straight)).setText(R.string.wall);
                                straightCardLayout.setVisibility(View.VISIBLE);
                                ((FrameLayout) findViewById(R.id.seperate_card_straight)).setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            });

        }

        // Type 3 shows both card rows and no wall row, with no device read needed to decide.
        if (xmSystem.xmFindDevice(cameraId).getmDevType() == 3) {
            wallLayout.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.seperate)).setVisibility(View.GONE);
            straightCardLayout.setVisibility(View.VISIBLE);
            ((FrameLayout) findViewById(R.id.seperate_card_straight)).setVisibility(View.VISIBLE);
            reverseCardLayout.setVisibility(View.VISIBLE);
            ((FrameLayout) findViewById(R.id.seperate_card_reverse)).setVisibility(View.VISIBLE);

        }


        bindClick(R.id.lay_wall);
        bindClick(R.id.lay_top);
        bindClick(R.id.lay_bottom);
        bindClick(R.id.btn_bar_back);
        bindClick(R.id.lay_card_straight);
        bindClick(R.id.lay_card_reverse);

        // Each missing feature hides its row after the type-specific layout is set. Nothing here
        // shows a row again, so a row hidden by device type stays hidden even when its feature is
        // present.
        if (!xmSystem.xmCheckFeature(XmFeatureAction.Feature_perspectLookup, cameraId)) {
            XmLog.info("CheckFeatureSys", "perspectLookup:" + XmFeatureAction.Feature_perspectLookup);
            bottomLayout.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.seperate)).setVisibility(View.GONE);

        }

        if (!xmSystem.xmCheckFeature(XmFeatureAction.Feature_perspectOverlooking, cameraId)) {
            XmLog.info("CheckFeatureSys", "perspectOverlooking:" + XmFeatureAction.Feature_perspectOverlooking);
            topLayout.setVisibility(View.GONE);
        }

        if (!xmSystem.xmCheckFeature(XmFeatureAction.Feature_perspectSidelook, cameraId)) {
            XmLog.info("CheckFeatureSys", "Sidelook:" + XmFeatureAction.Feature_perspectSidelook);
            wallLayout.setVisibility(View.GONE);
        }

        // The loading indicator covers the install-state read and is hidden on both success and
        // failure.
        showLoading();

        xmSystem.xmGetInfoManager(cameraId).xmGetInstallState(new OnXmListener() {
            @Override
            public void onSuc(Object o) {
                applyInstallState((XmInstallState) o);
            }

            @Override
            public void onErr(XmErrInfo xmErrorInfo) {
                if (!handleError(xmErrorInfo.errId, xmErrorInfo.errCode)) {
                    ToastUtils.show(DeviceViewSettingActivity.this, R.string.operate_err);
                }
                hideLoading();
            }

            // The angle goes to message 0 so the mark is set on the main thread. If the read fails
            // no mark is set, and nothing is selected until the user taps a row.
            private void applyInstallState(XmInstallState xmInstallState) {
                hideLoading();
                Message msg = handler.obtainMessage(0);
                msg.obj = xmInstallState.getmAngle();
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each row case makes its own image visible and the other four invisible, so at most one
        // image shows after any tap; saveInstallState relies on this.
        switch (v.getId()) {

            case R.id.lay_wall:
                wallImage.setVisibility(View.VISIBLE);
                topImage.setVisibility(View.INVISIBLE);
                bottomImage.setVisibility(View.INVISIBLE);

                straightImage.setVisibility(View.INVISIBLE);
                reverseImage.setVisibility(View.INVISIBLE);
                break;

            case R.id.lay_card_straight:
                wallImage.setVisibility(View.INVISIBLE);
                straightImage.setVisibility(View.VISIBLE);

                reverseImage.setVisibility(View.INVISIBLE);

                topImage.setVisibility(View.INVISIBLE);
                bottomImage.setVisibility(View.INVISIBLE);
                break;

            case R.id.lay_card_reverse:
                wallImage.setVisibility(View.INVISIBLE);
                reverseImage.setVisibility(View.VISIBLE);

                straightImage.setVisibility(View.INVISIBLE);

                topImage.setVisibility(View.INVISIBLE);
                bottomImage.setVisibility(View.INVISIBLE);
                break;


            case R.id.lay_top:
                topImage.setVisibility(View.VISIBLE);
                wallImage.setVisibility(View.INVISIBLE);
                bottomImage.setVisibility(View.INVISIBLE);

                straightImage.setVisibility(View.INVISIBLE);
                reverseImage.setVisibility(View.INVISIBLE);
                break;

            case R.id.lay_bottom:
                wallImage.setVisibility(View.INVISIBLE);
                topImage.setVisibility(View.INVISIBLE);
                bottomImage.setVisibility(View.VISIBLE);

                straightImage.setVisibility(View.INVISIBLE);
                reverseImage.setVisibility(View.INVISIBLE);
                break;

            case R.id.btn_bar_back:
                finish();
                playExitAnim();
                break;

            case R.id.btn_common_title_next:
                saveInstallState();
                break;

            default:
                break;
        }

    }

    /**
     * The checks run in a fixed order (wall, top, bottom, straight, reverse), and the first
     * visible image wins. With none visible, the screen closes with RESULT_CANCELED and nothing is
     * written.
     */
    private void saveInstallState() {
        int angle = 0;
        if (wallImage.getVisibility() == View.VISIBLE) {
            angle = 0;
        } else if (topImage.getVisibility() == View.VISIBLE) {
            // Type 2 has top and bottom reversed: its top row saves 270 and its bottom row 90,
            // while other types save 90 and 270.
            if (xmSystem.xmFindDevice(cameraId).getmDevType() == 2)
                angle = 270;
            else
                angle = 90;
        } else if (bottomImage.getVisibility() == View.VISIBLE) {
            if (xmSystem.xmFindDevice(cameraId).getmDevType() == 2)
                angle = 90;
            else
                angle = 270;
        } else if (straightImage.getVisibility() == View.VISIBLE) {
            // Straight and wall both save 0, so on a type 1 or type 3 device an angle of 0 reads
            // back as the straight card.
            angle = 0;
        } else if (reverseImage.getVisibility() == View.VISIBLE) {
            angle = 180;
        } else {
            setResult(RESULT_CANCELED);
            finish();
            playExitAnim();
            return;
        }
        // Final so the success callback can return the same angle that was sent.
        final XmInstallState installState = new XmInstallState(angle);

        xmSystem.xmGetInfoManager(cameraId).xmSetInstallState(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                Message msg = handler.obtainMessage(1);
                msg.obj = installState.getmAngle();
                handler.sendMessage(msg);
            }

            @Override
            public void onErr(XmErrInfo xmErrorInfo) {

                if (!handleError(xmErrorInfo.errId, xmErrorInfo.errCode)) {
                    ToastUtils.show(DeviceViewSettingActivity.this, R.string.operate_err);
                }
            }
        }, installState);

        // The broadcast goes out as soon as the write is started, not from onSuc, so receivers
        // hear of it even when the device rejects the change.
        sendBroadcast(new Intent("com.installset"));
    }

    /**
     * Always returns false, so every failed read or write in this class shows the operate_err
     * toast.
     */
    @Override
    public boolean handleError(int msgId, int errCode) {
        return false;
    }

    // what 0: mark the current install angle for the device type; what 1: return the saved angle
    private static class ViewSettingHandler extends Handler {
        WeakReference<DeviceViewSettingActivity> activityRef;

        ViewSettingHandler(DeviceViewSettingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Drops messages and posted runnables once the activity has been collected, so
            // handleMessage can use the activity directly.
            if (activityRef.get() == null)
                return;
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceViewSettingActivity activity = activityRef.get();
            switch (msg.what) {
                case 0:
                    // Maps the device's angle back to a mark for each type. Type 1: 0 straight, 90
                    // top, 180 reverse, 270 bottom, any other value nothing. Type 3: 180 reverse,
                    // anything else straight. Type 2: 90 bottom, anything else top. Type 0: 90
                    // top, 270 bottom, anything else wall. Other types get no mark. Only the
                    // matched image is made visible; the others keep their current visibility.
                    if (activity.xmSystem.xmFindDevice(activity.cameraId).getmDevType() == 1) {
                        switch ((Integer) msg.obj) {
                            case 0:
                                activity.straightImage.setVisibility(View.VISIBLE);
                                break;
                            case 90:
                                activity.topImage.setVisibility(View.VISIBLE);
                                break;
                            case 180:
                                activity.reverseImage.setVisibility(View.VISIBLE);
                                break;
                            case 270:
                                activity.bottomImage.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                    } else if (activity.xmSystem.xmFindDevice(activity.cameraId).getmDevType() == 3) {
                        switch ((Integer) msg.obj) {
                            case 0:
                                activity.straightImage.setVisibility(View.VISIBLE);
                                break;
                            case 180:
                                activity.reverseImage.setVisibility(View.VISIBLE);
                                break;
                            default:
                                activity.straightImage.setVisibility(View.VISIBLE);
                                break;
                        }
                    } else if (activity.xmSystem.xmFindDevice(activity.cameraId).getmDevType() == 2) {
                        // A type 2 camera reporting 90 marks the bottom row, and saving that row
                        // sends 90 again, so the read and save mappings agree for this type.
                        switch ((Integer) msg.obj) {
                            case 90:
                                activity.bottomImage.setVisibility(View.VISIBLE);
                                break;
                            case 270:
                                activity.topImage.setVisibility(View.VISIBLE);
                                break;
                            default:
                                activity.topImage.setVisibility(View.VISIBLE);
                                break;
                        }
                    } else if (activity.xmSystem.xmFindDevice(activity.cameraId).getmDevType() == 0) {
                        switch ((Integer) msg.obj) {
                            case 0:
                                activity.wallImage.setVisibility(View.VISIBLE);
                                break;
                            case 90:
                                activity.topImage.setVisibility(View.VISIBLE);
                                break;
                            case 270:
                                activity.bottomImage.setVisibility(View.VISIBLE);
                                break;
                            default:
                                activity.wallImage.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                    break;
                case 1:
                    // Result code 1 with DATA_RESULT_VIEW holds the saved angle. It is set only
                    // after the device accepted the write; a failed write keeps the screen open
                    // and shows a toast.
                    Intent intent = new Intent(activity, DeviceSettingActivity.class);
                    intent.putExtra("DATA_RESULT_VIEW", ((Integer) msg.obj).intValue());
                    activity.setResult(1, intent);
                    activity.finish();
                    activity.playExitAnim();
                default:
                    break;
            }
        }
    }
}
