/*
 * Wraps one SDK device with the display state that DeviceMonitor fills in. DeviceMonitor rebuilds
 * these objects on every refresh and carries over only alarmState from the old object.
 */
package com.pelrelio.model;

import com.nordaren.core.model.XmDevice;

import java.io.Serializable;

/**
 * A camera of the current account as the screens show it: the SDK's device, whether it is online,
 * its thumbnail file and its alarm switch (-1 not known yet, 0 on, 1 off).
 */
public class CameraInfo implements Serializable {

	private XmDevice device;
	private boolean online;
	private String thumbnailPath;
	/**
	 * Starts at -1 so the screens can tell an unread switch apart until loadAlarmState reports.
	 */
	private int alarmState = -1;

	public CameraInfo(XmDevice device) {
		this.device = device;
	}

	public XmDevice getDevice() {
		return device;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public int getAlarmState() {
		return alarmState;
	}

	public void setAlarmState(int alarmState) {
		this.alarmState = alarmState;
	}
}
