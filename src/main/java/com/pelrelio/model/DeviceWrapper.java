/*
 * A plain mutable holder for one row of the alarm settings list. The device starts as null and
 * both flags as false until they are set.
 */
package com.pelrelio.model;

import com.nordaren.core.model.XmDevice;

/**
 * A camera in the alarm settings list: the device, whether it is online, and whether its alarm is on.
 */
public class DeviceWrapper {

	private XmDevice device;
	private boolean online;
	private boolean alarmEnabled;

	public XmDevice getDevice() {
		return device;
	}

	public void setDevice(XmDevice device) {
		this.device = device;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isOnline() {
		return online;
	}

	public boolean isAlarmEnabled() {
		return alarmEnabled;
	}

	public void setAlarmEnabled(boolean alarmEnabled) {
		this.alarmEnabled = alarmEnabled;
	}
}
