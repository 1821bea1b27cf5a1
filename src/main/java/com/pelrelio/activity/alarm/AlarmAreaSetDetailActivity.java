/*
 * Takes the motion parameters and the camera id from the extras and shows the camera's last
 * thumbnail. After the first layout it converts the stored region into screen pixels and places
 * both the current-area frame and the draggable rectangle there. The drag view reports each change
 * into selection. On Done, saveArea converts selection back into picture coordinates and sends it
 * through the info manager, with a loading indicator until a callback either ends the screen or
 * reports the error.
 */
package com.pelrelio.activity.alarm;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.CameraInfo;
import com.pelrelio.monitor.DeviceMonitor;
import com.pelrelio.monitor.ServiceRegistry;
import com.pelrelio.myutil.image.ImageLoader;
import com.pelrelio.widget.dragView.dragScaleView;
import com.pelrelio.widget.img.AreaSetView;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastUtils;

import java.io.File;
import java.util.Arrays;

/**
 * 侦测区域设置：the camera's picture fills the screen; AreaSetView frames the area the camera has
 * now and dragScaleView is the area the user drags and resizes. "Done" saves it on the camera
 * and returns RESULT_AREA_SET.
 * The region is given in the camera's picture of PICTURE_WIDTH x PICTURE_HEIGHT; the picture is
 * stretched over the screen, so a point of the screen maps to the picture by the two ratios.
 */
public class AlarmAreaSetDetailActivity extends BaseActivity {

	public static final int RESULT_AREA_SET = 100001;
	private static final int PICTURE_WIDTH = 640;
	private static final int PICTURE_HEIGHT = 360;

	private XmMotionParam motionParam;
	private int cameraId;
	private dragScaleView dragView;
	private AreaSetView currentAreaView;
	/**
	 * Last rectangle reported by the drag view, in its own pixels, as left, top, right, bottom; it
	 * is all zeros until the listener first fires.
	 */
	private int[] selection = new int[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_area_set_detail);
		Bundle bundle = getIntent().getExtras();
		// Both extras must be present: motionParam's region is read after layout and again on
		// save.
		motionParam = (XmMotionParam) bundle.getSerializable("param");
		cameraId = bundle.getInt("device_camera_id");
		initViews();
	}

	private void initViews() {
		setStatusBarVisible(false);
		showCameraPicture(findViewById(R.id.iv_area_picture));
		currentAreaView = findViewById(R.id.asv_area_current);
		dragView = findViewById(R.id.dsv_area);
		dragView.setLocationListener(new dragScaleView.RectChangeListener() {
			@Override
			public void onRectChange(int left, int top, int right, int bottom) {
				selection = new int[]{left, top, right, bottom};
			}
		});
		// The area the camera has now is placed once the screen has its size.
		dragView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View view, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Removing the listener first stops later layout passes from resetting a rectangle
				// the user has moved; the sizes read in showCurrentArea are non-zero only after
				// layout.
				dragView.removeOnLayoutChangeListener(this);
				showCurrentArea();
			}
		});
		bindClick(R.id.btn_area_done);
	}

	/**
	 * The camera's last picture as the device list shows it, or the default picture.
	 */
	private void showCameraPicture(ImageView pictureView) {
		DeviceMonitor monitor = (DeviceMonitor) ServiceRegistry.get("TAG_DEV_MONITOR");
		CameraInfo camera = monitor == null ? null : monitor.getDevice(cameraId);
		// With no monitor, no such camera or no thumbnail path, nothing is loaded and the view
		// keeps what the layout gives it.
		if (camera != null && camera.getThumbnailPath() != null) {
			ImageLoader.with(this).loadFile(new File(camera.getThumbnailPath()))
					.placeholder(R.drawable.camera_online_default).into(pictureView);
		}
	}

	private void showCurrentArea() {
		int[] region = motionParam.getRegion();
		// Picture-to-screen scaling: on a 1280 x 720 drag view, a region of 160, 90, 480, 270
		// becomes 320, 180, 960, 540.
		int left = region[0] * dragView.getWidth() / PICTURE_WIDTH;
		int top = region[1] * dragView.getHeight() / PICTURE_HEIGHT;
		int right = region[2] * dragView.getWidth() / PICTURE_WIDTH;
		int bottom = region[3] * dragView.getHeight() / PICTURE_HEIGHT;
		// The frame is sized and positioned through FrameLayout margins, so its parent is expected
		// to be a FrameLayout.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(right - left, bottom - top);
		params.leftMargin = left;
		params.topMargin = top;
		currentAreaView.setLayoutParams(params);
		dragView.setSelectionRect(left, top, right, bottom);
	}

	@Override
	protected void handleViewClick(int viewId) {
		switch (viewId) {
			case R.id.btn_area_done:
				saveArea();
				break;
			default:
				break;
		}
	}

	private void saveArea() {
		// The copy keeps any entries beyond the first four and leaves motionParam unchanged if the
		// save fails.
		int[] region = Arrays.copyOf(motionParam.getRegion(), motionParam.getRegion().length);
		// Each edge is clamped to the drag view, then scaled back with integer division, which
		// truncates; left 100 on a 1080-wide view gives 100 * 640 / 1080 = 59.
		region[0] = Math.max(0, selection[0]) * PICTURE_WIDTH / dragView.getWidth();
		region[1] = Math.max(0, selection[1]) * PICTURE_HEIGHT / dragView.getHeight();
		region[2] = Math.min(dragView.getWidth(), selection[2]) * PICTURE_WIDTH / dragView.getWidth();
		region[3] = Math.min(dragView.getHeight(), selection[3]) * PICTURE_HEIGHT / dragView.getHeight();
		// Only the region changes; the panoramic value is carried over from the loaded parameters.
		final XmMotionParam param = new XmMotionParam(region, motionParam.getPanoranic());
		IXmInfoManager infoManager = xmSystem.xmGetInfoManager(cameraId);
		// Both callbacks hide the loading indicator, so every outcome must pass through
		// onAreaSaved or onSaveFailed.
		showLoading();
		infoManager.xmSetMotionParams(param, new OnXmSimpleListener() {
			@Override
			public void onSuc() {
				onAreaSaved();
			}

			@Override
			public void onErr(XmErrInfo xmErrInfo) {
				onSaveFailed(xmErrInfo);
			}
		});
	}

	private void onAreaSaved() {
		hideLoading();
		setResult(RESULT_AREA_SET);
		finish();
		playExitAnim();
	}

	private void onSaveFailed(XmErrInfo xmErrInfo) {
		hideLoading();
		// The generic toast is shown only when the base error handling did not take the code.
		if (!handleError(xmErrInfo.errId, xmErrInfo.errCode)) {
			ToastUtils.show(this, R.string.operate_err);
		}
	}
}
