/*
 * Stores DbXmDevice rows through ORMLite and tells registered listeners about each insert, update
 * or delete that reports changed rows. Each write goes through create, update or delete, then
 * notifyChange, which passes the changed entity to every listener in mDevChangeLiss. Lookups
 * filter on userId with cameraId, or on ownerType with or without uuid. insertOrUpdate joins the
 * two halves: it looks a device up by userId and cameraId, then chooses updateDevice or insert.
 * Failures are caught and printed, so callers get false, 0 or null instead of an exception.
 */
package com.pelrelio.db.dao.impl;

import android.util.SparseArray;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.model.DbXmDevice;
import com.nordaren.utils.log.ThreadTag;
import com.nordaren.utils.log.XmLog;

import java.sql.SQLException;
import java.util.List;

public class DeviceDaoImpl extends BaseDaoImpl<DbXmDevice, Integer> implements
		IDeviceDao {

	/**
	 * Change kinds passed to notifyChange to choose which listener callback runs.
	 */
	private static final int InsertChange = 1;
	private static final int UpdateChange = 2;
	private static final int DeleteChange = 3;

	/**
	 * Listeners are keyed by their hashCode(), so registering another listener with an equal hash
	 * replaces the earlier one, and unregistering removes whichever listener holds that hash.
	 */
	private SparseArray<OnDevDbChangeListener> mDevChangeLiss = new SparseArray<IDeviceDao.OnDevDbChangeListener>();

	public DeviceDaoImpl(ConnectionSource connectionSource,
			DatabaseTableConfig<DbXmDevice> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

	public DeviceDaoImpl(ConnectionSource connectionSource,
			Class<DbXmDevice> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public DeviceDaoImpl(Class<DbXmDevice> dataClass) throws SQLException {
		super(dataClass);
	}

	/**
	 * Runs the matching callback on every registered listener in ascending key order, on the
	 * caller's thread; a change value other than the three constants calls nothing.
	 */
	private void notifyChange(DbXmDevice doc, int change) {
		for (int i = 0; i < mDevChangeLiss.size(); ++i) {
			Integer key = mDevChangeLiss.keyAt(i);
			OnDevDbChangeListener liss = mDevChangeLiss.get(key);
			switch (change) {
			case InsertChange:
				liss.onDbInsert(doc);
				break;
			case UpdateChange:
				liss.onDbUpdate(doc);
				break;
			case DeleteChange:
				liss.onDbDelete(doc);
				break;
			}
		}
	}

	/**
	 * Deletes each device in turn and notifies only for rows actually deleted. Returns false for a
	 * null list or at the first exception, and the devices deleted before that stay deleted.
	 * Otherwise it returns true, even if some deletes matched no row.
	 */
	@Override
	public boolean Remove(List<DbXmDevice> docs) {
		if (docs == null) {
			return false;
		}
		try {
			for (DbXmDevice doc : docs) {
				if (delete(doc) > 0) {
					notifyChange(doc, DeleteChange);
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Looks the device up by userId and cameraId, deletes that entity and notifies on success.
	 * Returns false when no device matches, nothing was deleted or an exception was caught.
	 */
	@Override
	public boolean RemoveBykey(int userId, int cameraId) {
		boolean bret = false;
		try {
			DbXmDevice doc = queryByKey(userId,cameraId);
			if (doc != null) {
				if (delete(doc) > 0) {
					bret = true;
				}
				if (bret) {
					notifyChange(doc, DeleteChange);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bret;
	}

	/**
	 * Returns create's row count and notifies listeners when it is non-zero; a null device or an
	 * SQLException gives 0.
	 */
	@Override
	public int insert(DbXmDevice doc) {
		if (doc != null) {
			try {
				int iret = create(doc);
				if (iret != 0) {
					notifyChange(doc, InsertChange);
				}
				return iret;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Creates the devices in list order and returns how many were created. An SQLException ends
	 * the loop: with five devices and a failure on the third, the result is 2, and the first two
	 * stay stored and notified.
	 */
	@Override
	public int insert(List<DbXmDevice> docs) {
		int count = 0;
		if (docs != null) {
			try {
				for (int i = 0; i < docs.size(); i++) {
					if (create(docs.get(i)) > 0) {
						notifyChange(docs.get(i), InsertChange);
						count += 1;
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return count;
	}

	/**
	 * Returns the first device matching both ids, or null when none matches or the query fails.
	 */
	@Override
	public DbXmDevice queryByKey(int userId, int cameraId) {
		try {
			QueryBuilder<DbXmDevice, Integer> builder = queryBuilder();
			builder.where().eq("userId", userId).and().eq("cameraId", cameraId);
			List<DbXmDevice> devList = builder.query();
			if(devList!=null&&devList.size()>=1){
				return devList.get(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns all devices of the user, or null if the query throws.
	 */
	@Override
	public List<DbXmDevice> queryByUserId(int userId) {
		List<DbXmDevice> devs = null;
		try {
			QueryBuilder<DbXmDevice, Integer> builder = queryBuilder();
			builder.where().eq("userId", userId);
			devs = builder.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return devs;
	}

	@Override
	public void registerOnDbChangeListener(
			OnDevDbChangeListener onDevDbChangeListener) {
		mDevChangeLiss.put(onDevDbChangeListener.hashCode(),
				onDevDbChangeListener);
	}

	@Override
	public void unregisterOnDbChangeListener(
			OnDevDbChangeListener onDevDbChangeListener) {
		mDevChangeLiss.remove(onDevDbChangeListener.hashCode());
	}

	/**
	 * update() matches the row by the entity's id. Listeners hear of the change only when at least
	 * one row was updated, and 0 is returned on failure.
	 */
	@Override
	public int updateDevice(DbXmDevice doc) {
		int iret = 0;
		try {
			XmLog.debug("LanMonitor", "=========updateDevice before"+ThreadTag.current());
			iret = update(doc);
			if (iret > 0) {
				XmLog.debug("LanMonitor", "=========updateDevice " + doc.getCameraId() + " iret "
						+ iret + " getId " + doc.getId()+doc.getTinyImgFilePath());
				notifyChange(doc, UpdateChange);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return iret;
	}
	
	/**
	 * Returns the row count from updateDevice or insert, or 0 for a null device.
	 */
	@Override
	public int insertOrUpdate(DbXmDevice doc) {
		if (doc == null) {
			return 0;
		}
		// The existence check matches on userId and cameraId; update() matches the row by the
		// entity's id, so the found row's id is taken over first.
		DbXmDevice tmpDoc = queryByKey(doc.getUserId(),doc.getCameraId());
		if (tmpDoc != null) {
			doc.setId(tmpDoc.getId());
			return updateDevice(doc);
		}else{
			return insert(doc);
		}
		
	};

	/**
	 * Returns the devices with the given ownerType, or null when the query fails.
	 */
	@Override
	public List<DbXmDevice> queryByOwnerType(int ownerType) {
		List<DbXmDevice> list;
		try {
			QueryBuilder<DbXmDevice, Integer> builder = queryBuilder();
			builder.where().eq("ownerType", ownerType);
			list = builder.query();
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the first device with both the ownerType and the uuid, or null when none matches or
	 * the query fails.
	 */
	@Override
	public DbXmDevice queryByOwnerTypeAndUuid(int ownerType, String uuid) {
		try {
			QueryBuilder<DbXmDevice, Integer> builder = queryBuilder();
			builder.where().eq("ownerType", ownerType).and().eq("uuid", uuid);
			List<DbXmDevice> list = builder.query();
			if(list!=null&&list.size()>=1){
				return list.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
