/*
 * Pairs a stored alarm with a locked flag in one Serializable object, so both travel together in
 * an Intent extra.
 */
package com.pelrelio.model;

import com.pelrelio.db.model.DbXmAlarm;

import java.io.Serializable;

/**
 * A stored alarm as the alarm list and the alarm picture screen hand it on.
 */
public class AlarmHolder implements Serializable {

	private DbXmAlarm alarm;
	private boolean locked;

	public AlarmHolder(DbXmAlarm alarm, boolean locked) {
		this.alarm = alarm;
		this.locked = locked;
	}

	public DbXmAlarm getAlarm() {
		return alarm;
	}

	public boolean isLocked() {
		return locked;
	}
}
