/*
 * Stores DbXmNewAlarm rows through ORMLite, with deletes, row queries and counts filtered by
 * userId, cameraId, recordId and a beginTime/endTime window. The delete methods that filter by
 * userId report the number of rows removed to every registered OnDataDeletedListener;
 * deleteByRecord reports nothing. mDeleteListeners is guarded by synchronizing on the list itself,
 * both when listeners are added or removed and while the deletes call them. Failures are caught
 * and printed, so deletes and counts give 0 and row queries give null.
 */
package com.pelrelio.db.dao.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmNewAlarm;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NewAlarmDaoImpl extends BaseDaoImpl<DbXmNewAlarm, Integer>
		implements INewAlarmDao {

	/**
	 * Delete listeners in registration order. A listener added twice is called twice, and each
	 * remove drops one occurrence.
	 */
	List<OnDataDeletedListener> mDeleteListeners = new ArrayList<INewAlarmDao.OnDataDeletedListener>();

	public NewAlarmDaoImpl(ConnectionSource connectionSource,
			DatabaseTableConfig<DbXmNewAlarm> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

	public NewAlarmDaoImpl(ConnectionSource connectionSource,
			Class<DbXmNewAlarm> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public NewAlarmDaoImpl(Class<DbXmNewAlarm> dataClass) throws SQLException {
		super(dataClass);
	}

	/**
	 * Deletes every alarm of the user and passes the deleted count to each listener, even when it
	 * is 0. If the delete throws, no listener is called.
	 */
	@Override
	public int deleteAll(int userId) {
		int retCount = 0;
		try {
			DeleteBuilder<DbXmNewAlarm, Integer> builder = deleteBuilder();
			builder.where().eq("userId", userId);
			retCount = builder.delete();
			synchronized (mDeleteListeners) {
				for (OnDataDeletedListener listener : mDeleteListeners) {
					listener.onNewAlarmDbDeleted(retCount);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retCount;
	}

	/**
	 * Works like deleteAll but is also limited to one camera.
	 */
	@Override
	public int deleteByCameraId(int userId, int cameraId) {
		int retCount = 0;
		try {
			DeleteBuilder<DbXmNewAlarm, Integer> builder = deleteBuilder();
			builder.where().eq("userId", userId).and().eq("cameraId", cameraId);
			retCount = builder.delete();
			synchronized (mDeleteListeners) {
				for (OnDataDeletedListener listener : mDeleteListeners) {
					listener.onNewAlarmDbDeleted(retCount);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retCount;
	}

	/**
	 * Deletes only alarms lying wholly inside the window: the row's beginTime is at least
	 * beginTime and its endTime at most endTime, both inclusive. With a window of 100 to 200, an
	 * alarm from 120 to 200 is deleted and one from 90 to 150 is kept.
	 */
	@Override
	public int deleteByCameraIdAndTime(int userId, int cameraId, int beginTime,
			int endTime) {
		int retCount = 0;
		try {
			DeleteBuilder<DbXmNewAlarm, Integer> builder = deleteBuilder();
			builder.where().eq("userId", userId).and().eq("cameraId", cameraId)
					.and().ge("beginTime", beginTime).and()
					.le("endTime", endTime);
			retCount = builder.delete();
			synchronized (mDeleteListeners) {
				for (OnDataDeletedListener listener : mDeleteListeners) {
					listener.onNewAlarmDbDeleted(retCount);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retCount;
	}

	/**
	 * Deletes by recordId alone, across all users, and does not notify the delete listeners.
	 */
	@Override
	public int deleteByRecord(int recordId) {
		int retCount = 0;
		try {
			DeleteBuilder<DbXmNewAlarm, Integer> builder = deleteBuilder();
			builder.where().eq("recordId", recordId);
			retCount = builder.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retCount;
	}

	/**
	 * Deletes the user's alarms that lie wholly inside the inclusive window, across all cameras,
	 * then notifies each listener with the count.
	 */
	@Override
	public int deleteByTime(int userId, int beginTime, int endTime) {
		int retCount = 0;
		try {
			DeleteBuilder<DbXmNewAlarm, Integer> builder = deleteBuilder();
			builder.where().eq("userId", userId).and().ge("beginTime", beginTime)
					.and().le("endTime", endTime);
			retCount = builder.delete();
			synchronized (mDeleteListeners) {
				for (OnDataDeletedListener listener : mDeleteListeners) {
					listener.onNewAlarmDbDeleted(retCount);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retCount;
	}

	/**
	 * Returns create's row count, or 0 if create throws.
	 */
	@Override
	public int insert(DbXmNewAlarm doc) {
		int iret = 0;
		try {
			iret = create(doc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iret;
	}

	/**
	 * Returns all alarms of one user and camera, or null when the query fails.
	 */
	@Override
	public List<DbXmNewAlarm> queryAll(int userId,int cameraId) {
		List<DbXmNewAlarm> alarms = null;
		try {
			QueryBuilder<DbXmNewAlarm, Integer> builder = queryBuilder();
			builder.where().eq("userId", userId).and().eq("cameraId", cameraId);
			alarms = builder.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return alarms;
	}

	/**
	 * Uses the same inclusive, wholly-inside window as deleteByTime, so the rows returned here are
	 * the ones that call would remove.
	 */
	@Override
	public List<DbXmNewAlarm> queryAllByTime(int userId, int beginTime,
			int endTime) {
		List<DbXmNewAlarm> alarms = null;
		try {
			QueryBuilder<DbXmNewAlarm, Integer> builder = queryBuilder();
			builder.where().eq("userId", userId).and()
					.ge("beginTime", beginTime).and().le("endTime", endTime);
			alarms = builder.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return alarms;
	}
	
	/**
	 * Counts with a COUNT query instead of loading the rows; countOf gives a long, which is cast
	 * to int.
	 */
	@Override
	public int queryAllCount(int userId) {
		int iret = 0;
		try {
			QueryBuilder<DbXmNewAlarm, Integer> builder = queryBuilder();
			builder.setCountOf(true);
			builder.where().eq("userId", userId);
			iret = (int) countOf(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iret;
	}

	/**
	 * Counts the user's alarms on one camera; 0 also means the query failed.
	 */
	@Override
	public int queryAllCountByCameraId(int userId, int cameraId) {
		int iret = 0;
		try {
			QueryBuilder<DbXmNewAlarm, Integer> builder = queryBuilder();
			builder.setCountOf(true);
			builder.where().eq("userId", userId).and().eq("cameraId", cameraId);
			iret = (int) countOf(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iret;
	}

	/**
	 * Counts the alarms that deleteByCameraIdAndTime would remove with the same arguments.
	 */
	@Override
	public int queryAllCountByCameraIdAndTime(int userId, int cameraId,
			int beginTime, int endTime) {
		int iret = 0;
		try {
			QueryBuilder<DbXmNewAlarm, Integer> builder = queryBuilder();
			builder.setCountOf(true);
			builder.where().eq("userId", userId).and().eq("cameraId", cameraId)
					.and().ge("beginTime", beginTime).and()
					.le("endTime", endTime);
			iret = (int) countOf(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iret;
	}

	/**
	 * Counts over the inclusive window across all of the user's cameras.
	 */
	@Override
	public int queryAllCountByTime(int userId, int beginTime, int endTime) {
		int iret = 0;
		try {
			QueryBuilder<DbXmNewAlarm, Integer> builder = queryBuilder();
			builder.setCountOf(true);
			builder.where().eq("userId", userId).and().ge("beginTime", beginTime)
					.and().le("endTime", endTime);
			iret = (int) countOf(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iret;
	}

	/**
	 * Adds the listener under the same lock the delete methods hold while they call listeners.
	 */
	@Override
	public void registerOnDataDeleteListener(OnDataDeletedListener listener) {
		synchronized (mDeleteListeners) {
			mDeleteListeners.add(listener);
		}
	}

	/**
	 * Removes the first occurrence of an equal listener; nothing happens if it was not registered.
	 */
	@Override
	public void unregisterOnDataDeleteListener(OnDataDeletedListener listener) {
		synchronized (mDeleteListeners) {
			mDeleteListeners.remove(listener);
		}
	}

}
