/*
 * Binds alarm records to list rows, showing each alarm's begin time, a label for its type, a
 * thumbnail or default image, the camera name and markers for lock, selection and new status.
 * getView reads the time window, system, check mode and lists from fields on every call, so
 * callers set them with the setters before the list redraws. A row counts as new when the
 * new-alarm DAO, queried with queryType and the window, returns a record with the same record id.
 * A row counts as selected when the same match is found in selectedItems.
 */
package com.pelrelio.activity.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.db.DaoManager;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmNewAlarm;
import com.pelrelio.model.AlarmHolder;
import com.pelrelio.myutil.image.ImageLoader;
import com.pelrelio.widget.img.RoundImgView;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.TimeFormatUtils;

import java.io.File;
import java.util.List;

public class AlarmInfoAdapter extends BaseAdapter {

	private Activity activity;
	private List<AlarmHolder> items;
	private boolean checkMode = false;
	/**
	 * Held by reference from the caller; a row shows the checked image when its alarm's record id
	 * equals that of any entry here.
	 */
	private List<AlarmHolder> selectedItems;
	/**
	 * Window passed to the new-alarm query on every bind; both stay 0 until setStartTime and
	 * setEndTime are called.
	 */
	private long startTime;
	private long endTime;
	private IXmSystem xmSystem;
	/**
	 * Passed unchanged as the first argument of queryAllByTime.
	 */
	private int queryType;
	private INewAlarmDao alarmDao;
	/**
	 * Points at the holder of the row currently being bound; reassigned on each getView call, so
	 * it is only meaningful inside that call.
	 */
	private ViewHolder holder;

	/**
	 * Keeps both lists by reference and fetches the new-alarm DAO once, to be shared by all rows.
	 */
	public AlarmInfoAdapter(List<AlarmHolder> list,
			List<AlarmHolder> selectedItems, Activity activity, int queryType) {
		this.items = list;
		this.selectedItems = selectedItems;
		this.activity = activity;
		this.queryType = queryType;
		alarmDao = DaoManager.getNewAlarmDao(activity);
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setXmSystem(IXmSystem xmSystem) {
		this.xmSystem = xmSystem;
	}

	/**
	 * 更新
	 * 
	 * @param items
	 */
	public void setItems(List<AlarmHolder> items) {
		// Only swaps the reference; the list view redraws after notifyDataSetChanged, which
		// BaseAdapter provides.
		this.items = items;
	}

	public void setCheckMode(boolean checkMode) {
		this.checkMode = checkMode;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	@Override
	public int getCount() {
		// A null list gives an empty list instead of an exception.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so the same alarm gets a different id once the list changes.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Child views are looked up only when a row is inflated; recycled rows reuse the holder
		// stored as the view's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_alarm_info_devices, null);
			holder = new ViewHolder();
			holder.checkedIcon = convertView
					.findViewById(R.id.iv_checked);
			holder.checkBox = convertView
					.findViewById(R.id.iv_check_box);
			holder.deviceName = convertView
					.findViewById(R.id.item_alarm_devicename);
			holder.beginTime = convertView
					.findViewById(R.id.item_alarm_begintime);
			holder.alarmType = convertView
					.findViewById(R.id.item_alarm_type);
			holder.thumbnail = convertView
					.findViewById(R.id.item_alarm_view);
			holder.lockIcon = convertView
					.findViewById(R.id.iv_locked);
			holder.newAlarmIcon = convertView
					.findViewById(R.id.iv_new_alarm);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (items == null) {
			return convertView;
		}
		// The same image view is an empty checkbox in check mode and an arrow otherwise; the
		// selection scan below can replace either with the checked image.
		if (checkMode) {
			holder.checkBox.setImageResource(R.drawable.nocheck);
		} else {
			holder.checkBox.setImageResource(R.drawable.alarm_next);
			holder.checkedIcon.setVisibility(View.GONE);
		}
		AlarmHolder alarmInfo = items.get(position);
		if (alarmInfo == null) {
			return convertView;
		}
		holder.checkedIcon.setVisibility(View.INVISIBLE);
		// 点选
		if (selectedItems.size() != 0) {
			// Linear scan by record id; with three selected alarms and one matching this row, the
			// checkbox becomes the checked image, and duplicate entries only set it again.
			for (int i = 0; i < selectedItems.size(); i++) {
				if (alarmInfo.getAlarm().getRecordId() == selectedItems.get(i).getAlarm()
						.getRecordId()){
					holder.checkBox.setImageResource(R.drawable.checked);	
				}
			}
		}
		// The DAO is queried once per bound row with the same type and window; the int casts pass
		// the window as int values.
		List<DbXmNewAlarm> newAlarms = alarmDao.queryAllByTime(queryType,
				(int) startTime, (int) endTime);
		if (newAlarms == null) {
			return null;
		}
		holder.newAlarmIcon.setVisibility(View.INVISIBLE);
		for (int i = 0; i < newAlarms.size(); i++) {
			if (alarmInfo.getAlarm().getRecordId() == newAlarms.get(i).getRecordId()) {
				holder.newAlarmIcon.setVisibility(View.VISIBLE);
			}
		}
		holder.beginTime.setText("" + TimeFormatUtils.formatTime((alarmInfo.getAlarm().getBeginTime())));
		// Codes 41, 40, 3 and 42 each select a label string; any other code sets no text.
		switch (alarmInfo.getAlarm().getAlarmType()) {
		case 41:
			holder.alarmType.setText(R.string.alarm_type_pir);
			break;
		case 40:
			holder.alarmType.setText(R.string.alarm_type_call);
			break;
		case 3:
			holder.alarmType.setText(R.string.alarm_type_normal);
			break;
		case 42:
			holder.alarmType.setText(R.string.alarm_type_fire);
			break;
		default:
			break;
		}
		String path = alarmInfo.getAlarm().getPath();
		if (StringUtil.isNotEmpty(path)) {
			// Locked alarms show the lock icon and the default image without reading the file;
			// unlocked ones load the file centre-cropped, with the default image as fallback.
			if (alarmInfo.isLocked()) {
				holder.lockIcon.setVisibility(View.VISIBLE);
				holder.thumbnail.setImageDrawable(activity.getResources()
						.getDrawable(R.drawable.camera_offline_default));
			} else {
				holder.lockIcon.setVisibility(View.GONE);
				ImageLoader.with(activity)
				.loadFile(new File(path)).centerCrop().fallback(activity.getResources().getDrawable(R.drawable.camera_offline_default)).into(holder.thumbnail);
			}
		} else {
			holder.lockIcon.setVisibility(View.GONE);
			holder.thumbnail.setVisibility(View.VISIBLE);
			holder.thumbnail.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.camera_offline_default));
		}
		// The name view is only written when a system is set and it finds a device for the alarm's
		// camera id.
		if (xmSystem != null) {
			XmDevice device = xmSystem.xmFindDevice(alarmInfo.getAlarm()
					.getCameraId());
			if (device != null) {
				holder.deviceName.setText(device.getmName());
			}
		}
		return convertView;
	}

	/**
	 * Child views of one row, found once at inflation and kept as that row's tag.
	 */
	class ViewHolder {
		private ImageView checkBox;
		private TextView deviceName;
		private TextView beginTime;
		private TextView alarmType;
		private RoundImgView thumbnail;
		private ImageView lockIcon;
		private ImageView newAlarmIcon;
		private ImageView checkedIcon;
		
	}
}
