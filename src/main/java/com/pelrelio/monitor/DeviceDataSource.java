/*
 * notifyChanged sets the changed flag first, because Observable ignores notifyObservers while that
 * flag is clear.
 */
package com.pelrelio.monitor;

import com.pelrelio.model.CameraInfo;

import java.util.List;
import java.util.Observable;

/**
 * The current account's cameras; observers are told when the list or a camera changes.
 */
public abstract class DeviceDataSource extends Observable {

	public abstract List<CameraInfo> getCameraInfos();

	protected void notifyChanged() {
		setChanged();
		notifyObservers();
	}
}
