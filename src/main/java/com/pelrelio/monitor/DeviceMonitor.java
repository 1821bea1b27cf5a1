/*
 * Follows the SDK's login, logout and device-delete events. A login publishes the monitor in
 * ServiceRegistry and calls refresh. The answer is matched against tb_device and swapped in as a
 * new CameraInfo list, and then each online camera is asked for its alarm switch; every reply
 * updates that camera and notifies observers again. A logout withdraws the monitor and empties the
 * list. The monitor never changes a list in place, so a list an observer already holds stays as it
 * was.
 */
package com.pelrelio.monitor;

import android.content.Context;

import com.pelrelio.db.DaoManager;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.model.DbXmDevice;
import com.pelrelio.model.CameraInfo;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.sys.XmSystemProvider;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmSysEventDistributor;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.util.FirmwareVersions;

import java.util.ArrayList;
import java.util.List;

/**
 * The current account's cameras, registered as "TAG_DEV_MONITOR" while an account is logged in.
 * It lists them from the SDK, keeps tb_device in step (a row per listed camera, none for the
 * others), reads each online camera's alarm switch, and tells its observers when the list or a
 * camera's state changes.
 */
public class DeviceMonitor extends DeviceDataSource implements XmSysEvent.OnLoginedListener,
		XmSysEvent.OnLogoutedListener, XmSysEvent.OnDevDeleteListener {

	public static final String TAG_DEV_MONITOR = "TAG_DEV_MONITOR";

	private final Context context;
	private final IXmSystem system = XmSystemProvider.getSystem();
	/**
	 * Starts empty, so getCameraInfos gives an empty list rather than null before the first
	 * refresh.
	 */
	private List<CameraInfo> cameraInfos = new ArrayList<CameraInfo>();

	public DeviceMonitor(Context context) {
		this.context = context.getApplicationContext();
	}

	public void init() {
		IXmSysEventDistributor distributor = system.xmGetSysEventDistributor();
		distributor.registerOnLoginedListener(this);
		distributor.registerOnLogoutedListener(this);
		distributor.registerOnDevDeleteListener(this);
	}

	@Override
	public void onLogined(String username, String userId) {
		// Registered before the listing, so screens can find the monitor while its list is still
		// empty.
		ServiceRegistry.register(TAG_DEV_MONITOR, this);
		refresh();
	}

	@Override
	public void onLogouted(String username, String userId) {
		ServiceRegistry.unregister(TAG_DEV_MONITOR);
		// A new list rather than clear(), so lists handed out earlier keep their entries.
		cameraInfos = new ArrayList<CameraInfo>();
		notifyChanged();
	}

	@Override
	public void onDeviceDeleted(int cameraId) {
		CameraInfo info = getDevice(cameraId);
		if (info != null) {
			// Copies, removes, then swaps, so a list an observer is walking never changes under
			// it.
			List<CameraInfo> infos = new ArrayList<CameraInfo>(cameraInfos);
			infos.remove(info);
			cameraInfos = infos;
			notifyChanged();
		}
	}

	@Override
	public List<CameraInfo> getCameraInfos() {
		return cameraInfos;
	}

	public CameraInfo getDevice(int cameraId) {
		for (CameraInfo info : cameraInfos) {
			if (info.getDevice().getmCameraId() == cameraId) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Lists the cameras again; a camera keeps the alarm state read before until it is read anew.
	 */
	public void refresh() {
		system.xmGetDeviceList(new OnXmListener<List<XmDevice>>() {
			@Override
			public void onSuc(List<XmDevice> devices) {
				// The account is read when the answer arrives. If no account is current then, the
				// answer is dropped and nothing changes.
				XmAccount account = system.xmGetCurAccount();
				if (account != null) {
					update(account.getmUserId(), devices);
				}
			}

			@Override
			public void onErr(XmErrInfo xmErrInfo) {
			}
		});
	}

	private void update(int userId, List<XmDevice> devices) {
		IDeviceDao deviceDao = DaoManager.getDeviceDao(context);
		List<CameraInfo> infos = new ArrayList<CameraInfo>();
		for (XmDevice device : devices) {
			// Gives each listed camera a row if it lacks one. A new row has no thumbnail path, so
			// the view gets null.
			DbXmDevice row = deviceDao.queryByKey(userId, device.getmCameraId());
			if (row == null) {
				row = new DbXmDevice();
				row.setUserId(userId);
				row.setCameraId(device.getmCameraId());
				deviceDao.insert(row);
			}
			CameraInfo info = new CameraInfo(device);
			// Only mStatus 1 marks a camera online, and loadAlarmStates skips every other camera.
			info.setOnline(device.getmStatus() == 1);
			info.setThumbnailPath(row.getTinyImgFilePath());
			// Looked up in the list that is still current, so a known camera keeps its alarm state
			// and a new one starts at -1.
			CameraInfo old = getDevice(device.getmCameraId());
			if (old != null) {
				info.setAlarmState(old.getAlarmState());
			}
			infos.add(info);
		}
		// Drops rows whose camera xmFindDevice no longer knows, so tb_device follows the SDK.
		List<DbXmDevice> rows = deviceDao.queryByUserId(userId);
		for (int i = 0; rows != null && i < rows.size(); i++) {
			if (system.xmFindDevice(rows.get(i).getCameraId()) == null) {
				deviceDao.RemoveBykey(userId, rows.get(i).getCameraId());
			}
		}
		// The list is published before the alarm reads start, so observers get one notice now and
		// one more for each answer.
		cameraInfos = infos;
		notifyChanged();
		loadAlarmStates();
	}

	/** Reads the alarm switch of each online camera again. */
	public void loadAlarmStates() {
		for (CameraInfo info : cameraInfos) {
			if (info.isOnline()) {
				loadAlarmState(info.getDevice().getmCameraId());
			}
		}
	}

	/**
	 * Reads the camera's alarm switch as the alarm settings screen does: firmware at support
	 * level 3 through the mode array, older firmware through the single state.
	 */
	public void loadAlarmState(final int cameraId) {
		final IXmInfoManager infoManager = system.xmGetInfoManager(cameraId);
		if (infoManager == null) {
			return;
		}
		infoManager.xmGetWifi(new OnXmListener<XmWifi>() {
			@Override
			public void onSuc(XmWifi wifi) {
				// The Wi-Fi info is fetched only for its firmware version, which decides which
				// call is made below.
				final boolean modes = FirmwareVersions.isSupported(3, wifi.getVersion());
				OnXmListener<XmAlarmInfo> listener = new OnXmListener<XmAlarmInfo>() {
					@Override
					public void onSuc(XmAlarmInfo alarmInfo) {
						// Checks mode slots 0, 1 and 3, so the array needs at least four entries.
						// For example, {0,0,5,0} counts as off because slot 2 is ignored.
						boolean on = modes ? alarmInfo.getMode()[0] != 0 || alarmInfo.getMode()[1] != 0
								|| alarmInfo.getMode()[3] != 0 : alarmInfo.getState() != 0;
						// Looked up again because the list may have been rebuilt or emptied in the
						// meantime; a camera that is gone by then is ignored.
						CameraInfo info = getDevice(cameraId);
						if (info != null) {
							info.setAlarmState(on ? 0 : 1);
							notifyChanged();
						}
					}

					@Override
					public void onErr(XmErrInfo xmErrInfo) {
					}
				};
				if (modes) {
					infoManager.xmGetSwitchAlarmState(listener);
				} else {
					infoManager.xmGetAlarmSwitchState(listener);
				}
			}

			@Override
			public void onErr(XmErrInfo xmErrInfo) {
			}
		});
	}
}
