/*
 * Binds a list of DeviceWrapper rows to a recycled row layout and forwards each click, with the
 * row's camera id, to the Callback, which does the actual work. Each bind rereads the wrapper, so
 * a row reflects the list as it is when the list view redraws.
 */
package com.pelrelio.activity.alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.model.DeviceWrapper;

import java.util.List;

/**
 * 报警设置的设备列表：每行一台摄像机，报警开关、报警类型和侦测区域。
 * The switch of a camera whose alarm is on turns it off (onSwitchClick); an alarm that is off is
 * turned on in the alarm types (onAlarmTypeClick). Offline cameras can't be asked, so their row is
 * not clickable.
 */
public class DeviceAlarmAdapter extends BaseAdapter {

	/**
	 * Each method receives the clicked view and the row's camera id.
	 */
	public interface Callback {
		void onSwitchClick(View checkbox, int cameraId);

		void onAlarmTypeClick(View checkbox, int cameraId);

		void onDetailClick(View checkbox, int cameraId);
	}

	private Context context;
	private List<DeviceWrapper> devices;
	private Callback callback;

	public DeviceAlarmAdapter(Context context, List<DeviceWrapper> devices, Callback callback) {
		this.context = context;
		this.devices = devices;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView still assume a list.
		return null == devices ? 0 : devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_device_alarmset, parent, false);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DeviceWrapper wrapper = devices.get(position);
		final int cameraId = wrapper.getDevice().getmCameraId();
		holder.nameView.setText(wrapper.getDevice().getmName());
		holder.switchBox.setChecked(wrapper.isAlarmEnabled());
		// Offline rows have all three controls disabled, so no callback fires for them.
		holder.switchBox.setEnabled(wrapper.isOnline());
		holder.typeView.setEnabled(wrapper.isOnline());
		holder.areaView.setEnabled(wrapper.isOnline());
		// Listeners are set on every bind because a recycled row may now show another camera.
		holder.switchBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The box shows the camera's state until the camera has answered.
				((CheckBox) view).setChecked(wrapper.isAlarmEnabled());
				if (wrapper.isAlarmEnabled()) {
					callback.onSwitchClick(view, cameraId);
				} else {
					callback.onAlarmTypeClick(view, cameraId);
				}
			}
		});
		holder.typeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.onAlarmTypeClick(view, cameraId);
			}
		});
		holder.areaView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.onDetailClick(view, cameraId);
			}
		});
		return convertView;
	}

	class ViewHolder {
		private TextView nameView;
		private CheckBox switchBox;
		private TextView typeView;
		private TextView areaView;

		public ViewHolder(View convertView) {
			nameView = convertView.findViewById(R.id.tv_alarmset_name);
			switchBox = convertView.findViewById(R.id.cb_alarmset_switch);
			typeView = convertView.findViewById(R.id.tv_alarmset_type);
			areaView = convertView.findViewById(R.id.tv_alarmset_area);
			// Storing the holder as the row's tag is what lets getView fetch it back from a
			// recycled convertView.
			convertView.setTag(this);
		}
	}
}
