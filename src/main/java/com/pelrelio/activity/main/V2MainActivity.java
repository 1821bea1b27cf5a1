/*
 * Owns three lists and refills their adapters. Cameras come from the observed DeviceMonitor,
 * alarms from the alarm database with a lock check per picture, and media files from the picture
 * folder grouped by day. A broadcast receiver reloads the alarms, or one camera's alarm state,
 * when other screens change them, and onResume reloads everything. The tabs only switch which list
 * is visible. Row clicks and the device adapter's actions open the matching screens with the
 * extras each one expects.
 */
package com.pelrelio.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelrelio.R;
import com.pelrelio.activity.alarm.AlarmAreaSetActivity;
import com.pelrelio.activity.alarm.V2DownPicActivity;
import com.pelrelio.activity.device.DeviceSettingActivity;
import com.pelrelio.activity.device.ShareDeviceActivity;
import com.pelrelio.activity.fileplay.V2FilePlayActivity;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.AppConstants;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.PelrelioApplication;
import com.pelrelio.db.DaoManager;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.model.AlarmHolder;
import com.pelrelio.model.CameraInfo;
import com.pelrelio.monitor.DeviceMonitor;
import com.pelrelio.monitor.ServiceRegistry;
import com.pelrelio.myutil.storage.PathUtil;
import com.pelrelio.widget.adapter.ListItem;
import com.pelrelio.widget.dialog.ConfirmDialog;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmJpgCheckAck;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * The screen after login: the account's cameras, their stored alarms and the album of pictures
 * and videos, one list at a time, chosen with the tabs at the bottom.
 */
public class V2MainActivity extends BaseActivity implements DeviceListAdapter.DeviceActionListener, Observer {

	private ListView deviceList;
	private ListView alarmList;
	private ListView photoList;

	private DeviceMonitor monitor;
	private IAlarmDao alarmDao;
	private INewAlarmDao newAlarmDao;
	private int userId;

	private final List<CameraInfo> cameraInfos = new ArrayList<CameraInfo>();
	private final List<AlarmHolder> alarms = new ArrayList<AlarmHolder>();
	private final List<ListItem> photos = new ArrayList<ListItem>();
	private DeviceListAdapter deviceAdapter;
	private AlarmInfoAdapter alarmAdapter;
	private PhotoListAdapter photoAdapter;

	/**
	 * Another screen turned a camera's alarm switch, or an alarm was stored or deleted.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The switch action reloads only that camera's alarm state; the other two registered
			// actions reload the whole alarm list.
			if ("com.xm.alarmswitchchange".equals(intent.getAction())) {
				monitor.loadAlarmState(intent.getIntExtra("cameraId", 0));
			} else {
				loadAlarms();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XmAccount account = xmSystem.xmGetCurAccount();
		if (account != null) {
			monitor = (DeviceMonitor) ServiceRegistry.get("TAG_DEV_MONITOR");
		}
		// The monitor is fetched only with a logged-in account, so passing this check also means
		// account is not null below.
		if (monitor == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_v2_main);
		userId = account.getmUserId();
		alarmDao = DaoManager.getAlarmDao(this);
		newAlarmDao = DaoManager.getNewAlarmDao(this);

		deviceList = findViewById(R.id.lv_device);
		alarmList = findViewById(R.id.lv_alarm);
		photoList = findViewById(R.id.lv_photo);
		bindClick(R.id.tab_device);
		bindClick(R.id.tab_alarm);
		bindClick(R.id.tab_photo);

		deviceAdapter = new DeviceListAdapter(this, cameraInfos, false, PathUtil.getUserThumbnailDir(userId));
		deviceAdapter.setListener(this);
		deviceList.setAdapter(deviceAdapter);

		alarmAdapter = new AlarmInfoAdapter(alarms, new ArrayList<AlarmHolder>(), this, userId);
		alarmAdapter.setXmSystem(xmSystem);
		alarmList.setAdapter(alarmAdapter);
		alarmList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is built over this same alarms list, so a row position indexes it
				// directly.
				openAlarm(alarms.get(position));
			}
		});

		photoAdapter = new PhotoListAdapter(photos);
		photoList.setAdapter(photoAdapter);
		photoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Day headers share the list, so only PhotoItem rows open; the file type extra is
				// 1 for a video and 2 for a picture.
				if (photos.get(position) instanceof PhotoItem) {
					PhotoItem item = (PhotoItem) photos.get(position);
					Intent intent = new Intent(V2MainActivity.this, V2FilePlayActivity.class);
					intent.putExtra("INTENT_KEY_FILENAME", item.picPath);
					intent.putExtra("INTENT_KEY_FILETYPE", item.isVideo ? 1 : 2);
					startActivity(intent);
				}
			}
		});

		IntentFilter filter = new IntentFilter("com.xm.alarmswitchchange");
		filter.addAction("ALARM_DELETE_ACTION");
		filter.addAction("com.xm.NewAlarmAction");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 14 wants it said: only this app sends them
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		monitor.addObserver(this);
		// addObserver does not call update, so the camera list is filled once by hand.
		update(monitor, null);

		// opened from a tapped notification: an alarm shows the alarms, a call the calling camera
		String detail = getIntent().getStringExtra("detail");
		// The application's state is used as a camera id; a call opens that camera's live view
		// only if the monitor knows it.
		CameraInfo caller = monitor.getDevice(PelrelioApplication.getInstance().getState());
		if ("alarm".equals(detail)) {
			// Only the list visibility changes here; the alarms themselves are loaded in onResume.
			handleViewClick(R.id.tab_alarm);
		} else if ("call".equals(detail) && caller != null) {
			onPlayClick(caller);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// monitor is null only when onCreate returned early, and then none of the daos or adapters
		// exist.
		if (monitor != null) {
			loadAlarms();
			loadPhotos();
			monitor.loadAlarmStates();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver and the observer were registered only when onCreate got past the monitor
		// check.
		if (monitor != null) {
			monitor.deleteObserver(this);
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// The contents are replaced rather than the list, because the adapter holds this same list
		// object.
		cameraInfos.clear();
		cameraInfos.addAll(monitor.getCameraInfos());
		deviceAdapter.notifyDataSetChanged();
	}

	@Override
	protected void handleViewClick(int viewId) {
		// Only the clicked tab's list is shown; any other id would hide all three.
		deviceList.setVisibility(viewId == R.id.tab_device ? View.VISIBLE : View.GONE);
		alarmList.setVisibility(viewId == R.id.tab_alarm ? View.VISIBLE : View.GONE);
		photoList.setVisibility(viewId == R.id.tab_photo ? View.VISIBLE : View.GONE);
	}

	/**
	 * All stored alarms of the account, newest first; times are in seconds.
	 */
	private void loadAlarms() {
		// Zero to Integer.MAX_VALUE covers every stored time, and the adapter is given the same
		// bounds below.
		List<DbXmAlarm> stored = alarmDao.queryByTime(userId, 0, Integer.MAX_VALUE);
		IXmFilePlayCtrl filePlayCtrl = xmSystem.xmGetFilePlayController();
		alarms.clear();
		for (int i = 0; stored != null && i < stored.size(); i++) {
			DbXmAlarm alarm = stored.get(i);
			boolean locked = false;
			if (StringUtil.isNotEmpty(alarm.getPath()) && new File(alarm.getPath()).exists()) {
				XmJpgCheckAck ack = filePlayCtrl.checkAlarmJpg(alarm.getCameraId(), alarm.getPath());
				// A picture counts as locked when it has a security type and the check failed; an
				// alarm with a missing path or file is never locked.
				locked = ack.getSecurityType() != 0 && !ack.isCheckRet();
			}
			alarms.add(new AlarmHolder(alarm, locked));
		}
		alarmAdapter.setStartTime(0);
		alarmAdapter.setEndTime(Integer.MAX_VALUE);
		alarmAdapter.notifyDataSetChanged();
	}

	private void openAlarm(AlarmHolder holder) {
		DbXmAlarm alarm = holder.getAlarm();
		// Opening an alarm removes its entry from the new-alarm table before the alarm is shown.
		newAlarmDao.deleteByRecord(alarm.getRecordId());
		Intent intent = new Intent(this, V2DownPicActivity.class);
		intent.putExtra("cur_alarm", holder);
		intent.putExtra("alarm_begin_time", alarm.getBeginTime());
		intent.putExtra("alarm_end_time", alarm.getEndTime());
		intent.putExtra("device_camera_id", alarm.getCameraId());
		startActivity(intent);
	}

	/**
	 * The pictures and videos of the picture folder, newest first, under a header per day.
	 */
	private void loadPhotos() {
		photos.clear();
		// listFiles gives null for a missing folder, which the loop condition treats as empty.
		File[] files = new File(PathUtil.getPicDir()).listFiles();
		List<File> media = new ArrayList<File>();
		for (int i = 0; files != null && i < files.length; i++) {
			for (String suffix : AppConstants.mediaSuffixes) {
				if (files[i].getName().endsWith(suffix)) {
					media.add(files[i]);
				}
			}
		}
		File[] sorted = media.toArray(new File[0]);
		Arrays.sort(sorted, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Newest first, which also puts each day's files next to each other for the
				// grouping below.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.getDefault());
		int start = 0;
		while (start < sorted.length) {
			String date = day.format(new Date(sorted[start].lastModified()));
			int end = start;
			// end stops at the first file of another day, so start to end-1 is one day's group.
			// Two files of one day and one of the next give a header, two rows with photoCount 2,
			// a header and one row with photoCount 1.
			while (end < sorted.length && day.format(new Date(sorted[end].lastModified())).equals(date)) {
				end++;
			}
			// The header's time comes from the group's first file, which is its newest after the
			// sort.
			photos.add(new DateGroupItem(date, time.format(new Date(sorted[start].lastModified()))));
			for (int i = start; i < end; i++) {
				String path = sorted[i].getAbsolutePath();
				// Only the first mp4 suffix marks a video; every other matching file is treated as
				// a picture.
				photos.add(new PhotoItem(path, path.endsWith(AppConstants.mp4Suffixes[0]), end - start));
			}
			start = end;
		}
		photoAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPlayClick(CameraInfo info) {
		Intent intent = new Intent(this, V2DevicePlayActivity.class);
		// The live view gets the camera id under ID and the whole CameraInfo under DEVINFORMATION.
		intent.putExtra("ID", info.getDevice().getmCameraId());
		intent.putExtra("DEVINFORMATION", info);
		startActivity(intent);
	}

	@Override
	public void onShareClick(int cameraID, String cameraUUID) {
		Intent intent = new Intent(this, ShareDeviceActivity.class);
		intent.putExtra("cameraid", cameraID);
		intent.putExtra("uuid", cameraUUID);
		startActivity(intent);
	}

	@Override
	public void onSettingClick(CameraInfo info) {
		Intent intent = new Intent(this, DeviceSettingActivity.class);
		intent.putExtra("device_camera_id", info.getDevice().getmCameraId());
		startActivity(intent);
	}

	@Override
	public void onAlarmSwitchClick(CameraInfo info) {
		// Opens the alarm area screen with no extras.
		startActivity(new Intent(this, AlarmAreaSetActivity.class));
	}

	@Override
	public void onDeleteClick(final int cameraID) {
		createConfirmDialog(R.string.delete_device_title, R.string.delete_device_confirm, null, null,
				new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm() {
						// Success has no handling here; a failure goes to handleError.
						xmSystem.xmDeleteDevice(cameraID, new OnXmSimpleListener() {
							@Override
							public void onSuc() {
							}

							@Override
							public void onErr(XmErrInfo xmErrInfo) {
								handleError(xmErrInfo.errId, xmErrInfo.errCode);
							}
						});
					}
				}, null).show();
	}

	/**
	 * A shaking camera is turned from its live view.
	 */
	@Override
	public void onShakeClick(CameraInfo info) {
		onPlayClick(info);
	}

	@Override
	public void onResetClick(CameraInfo info) {
		ToastUtils.show(this, R.string.equipment_offline);
	}

	@Override
	public void onServerClick(View view) {
		ToastUtils.show(this, R.string.device_on_another_server);
	}
}
