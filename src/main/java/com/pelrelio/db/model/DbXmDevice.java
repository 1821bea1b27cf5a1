/*
 * Maps a cached device to tb_device through ORMLite, with DeviceDaoImpl as its DAO. When the SDK
 * lists a camera that has no row here, DeviceMonitor inserts one with only userId and cameraId
 * set. It later reads tinyImgFilePath back as that camera's thumbnail.
 */
package com.pelrelio.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrelio.db.dao.impl.DeviceDaoImpl;

/**
 * A cached device of one user, found by userId and cameraId. The columns are those that
 * DatabaseHelper's upgrade copies; isScreenBand holds the text the upgrade from 11 writes
 * ("true"), which later upgrades keep.
 */
@DatabaseTable(tableName = "tb_device", daoClass = DeviceDaoImpl.class)
public class DbXmDevice {
	/**
	 * A generated surrogate key. userId and cameraId are not declared unique, so duplicates are
	 * kept out only by callers, which query before inserting.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private int userId;
	@DatabaseField
	private int cameraId;
	@DatabaseField
	private String tinyImgFilePath;
	@DatabaseField
	private int useFreq;
	@DatabaseField
	private String deviceVersion;
	@DatabaseField
	private String isScreenBand;
	@DatabaseField
	private int playMode;
	@DatabaseField
	private String uuid;
	@DatabaseField
	private String mDevPara;
	@DatabaseField
	private int ownerType;
	@DatabaseField
	private int devType;
	@DatabaseField
	private String ipcIp;
	@DatabaseField
	private String ipcGateWay;
	@DatabaseField
	private String ipcSubMask;
	@DatabaseField
	private int ipcTcpPort;
	@DatabaseField
	private String name;

	public DbXmDevice() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getCameraId() {
		return cameraId;
	}

	public void setCameraId(int cameraId) {
		this.cameraId = cameraId;
	}

	public String getTinyImgFilePath() {
		return tinyImgFilePath;
	}

	/**
	 * Stays null until a thumbnail is saved, and CameraInfo receives the null as it is.
	 */
	public void setTinyImgFilePath(String tinyImgFilePath) {
		this.tinyImgFilePath = tinyImgFilePath;
	}
}
