/*
 * Reads and writes of the device cache, plus a listener hook that is told after each insert,
 * update or delete. Rows are found by user and camera id, by owner type, or by owner type together
 * with a uuid.
 */
package com.pelrelio.db.dao.idao;

import com.pelrelio.db.model.DbXmDevice;

import java.util.List;

/**
 * Local device cache of table tb_device, keyed by user id and camera id.
 */
public interface IDeviceDao {

	/**
	 * Told after a row was inserted, updated or deleted through the DAO.
	 */
	interface OnDevDbChangeListener {
		void onDbInsert(DbXmDevice doc);

		void onDbUpdate(DbXmDevice doc);

		void onDbDelete(DbXmDevice doc);
	}

	boolean Remove(List<DbXmDevice> docs);

	boolean RemoveBykey(int userId, int cameraId);

	int insert(DbXmDevice doc);

	int insert(List<DbXmDevice> docs);

	DbXmDevice queryByKey(int userId, int cameraId);

	List<DbXmDevice> queryByUserId(int userId);

	void registerOnDbChangeListener(OnDevDbChangeListener onDevDbChangeListener);

	void unregisterOnDbChangeListener(OnDevDbChangeListener onDevDbChangeListener);

	int updateDevice(DbXmDevice doc);

	/**
	 * Writes the row whether or not it already exists, and returns an int count.
	 */
	int insertOrUpdate(DbXmDevice doc);

	List<DbXmDevice> queryByOwnerType(int ownerType);

	DbXmDevice queryByOwnerTypeAndUuid(int ownerType, String uuid);
}
