/*
 * Maps an unread-alarm marker to tb_new_alarm with a generated id. recordId links the marker to
 * the DbXmAlarm row it marks.
 */
package com.pelrelio.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrelio.db.dao.impl.NewAlarmDaoImpl;

/**
 * Marks an alarm record the user has not opened yet; times are in seconds, as in DbXmAlarm.
 */
@DatabaseTable(tableName = "tb_new_alarm", daoClass = NewAlarmDaoImpl.class)
public class DbXmNewAlarm {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private int userId;
	@DatabaseField
	private int cameraId;
	@DatabaseField
	private long beginTime;
	@DatabaseField
	private long endTime;
	/**
	 * Not a key here: nothing in the mapping stops two markers from pointing at the same record.
	 */
	@DatabaseField
	private int recordId;

	/**
	 * ORMLite fills queried rows through this constructor.
	 */
	public DbXmNewAlarm() {
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setCameraId(int cameraId) {
		this.cameraId = cameraId;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}
}
