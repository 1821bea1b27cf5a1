/*
 * Counts, lists and deletes unread alarm markers by user, by camera and by a begin/end window
 * given in int seconds. It also offers a listener hook for bulk deletes.
 */
package com.pelrelio.db.dao.idao;

import com.pelrelio.db.model.DbXmNewAlarm;

import java.util.List;

/**
 * Markers of alarms the user has not looked at yet.
 */
public interface INewAlarmDao {

	/**
	 * Told the number of rows a bulk delete removed.
	 */
	interface OnDataDeletedListener {
		void onNewAlarmDbDeleted(int count);
	}

	int deleteAll(int userId);

	int deleteByCameraId(int userId, int cameraId);

	int deleteByCameraIdAndTime(int userId, int cameraId, int beginTime, int endTime);

	/**
	 * Removes by the alarm's record id alone, without a user id.
	 */
	int deleteByRecord(int recordId);

	int deleteByTime(int userId, int beginTime, int endTime);

	int insert(DbXmNewAlarm doc);

	List<DbXmNewAlarm> queryAll(int userId, int cameraId);

	List<DbXmNewAlarm> queryAllByTime(int userId, int beginTime, int endTime);

	int queryAllCount(int userId);

	int queryAllCountByCameraId(int userId, int cameraId);

	int queryAllCountByCameraIdAndTime(int userId, int cameraId, int beginTime, int endTime);

	int queryAllCountByTime(int userId, int beginTime, int endTime);

	/**
	 * Listeners registered here receive onNewAlarmDbDeleted with the number of rows removed.
	 */
	void registerOnDataDeleteListener(OnDataDeletedListener listener);

	void unregisterOnDataDeleteListener(OnDataDeletedListener listener);
}
