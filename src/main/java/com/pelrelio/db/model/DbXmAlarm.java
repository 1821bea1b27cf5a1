/*
 * Maps an alarm record to tb_alarm through ORMLite, with AlarmDaoImpl as its DAO. The record id is
 * a caller-supplied primary key, not a generated one. clientId holds the owning user and is the
 * column that every IAlarmDao query filters on. Every field has a plain getter and setter.
 */
package com.pelrelio.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrelio.db.dao.impl.AlarmDaoImpl;

import java.io.Serializable;

/**
 * An alarm record, keyed by its record id. Serializable because it travels in an Intent extra.
 * Begin and end times are in seconds; path is the local picture, null until one is saved.
 */
@DatabaseTable(tableName = "tb_alarm", daoClass = AlarmDaoImpl.class)
public class DbXmAlarm implements Serializable {
    /**
     * Not generated: the caller must set recordId before inserting. A second insert with the same
     * id does not create a new row.
     */
    @DatabaseField(id = true)
    private int recordId;
    /**
     * IAlarmDao's userId parameters are matched against this column.
     */
    @DatabaseField
    private int clientId;
    /**
     * Kept separate from deviceId: most DAO queries filter by camera, but removeByDeviceId matches
     * this other column.
     */
    @DatabaseField
    private int cameraId;
    @DatabaseField
    private int deviceId;
    @DatabaseField
    private int alarmCode;
    @DatabaseField
    private int alarmMode;
    @DatabaseField
    private int alarmType;
    /**
     * Holds seconds, not milliseconds. TimeUtils.isExpired multiplies by 1000 before formatting
     * the value as a date.
     */
    @DatabaseField
    private long beginTime;
    @DatabaseField
    private long endTime;
    @DatabaseField
    private String ccid;
    @DatabaseField
    private int tfState;
    @DatabaseField
    private String path;

    /**
     * ORMLite creates each queried row through this constructor before setting its fields.
     */
    public DbXmAlarm() {
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public int getClientId() {
        return clientId;
    }

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getAlarmCode() {
        return alarmCode;
    }

    public void setAlarmCode(int alarmCode) {
        this.alarmCode = alarmCode;
    }

    public int getAlarmMode() {
        return alarmMode;
    }

    public void setAlarmMode(int alarmMode) {
        this.alarmMode = alarmMode;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getCcid() {
        return ccid;
    }

    public void setCcid(String ccid) {
        this.ccid = ccid;
    }

    public int getTfState() {
        return tfState;
    }

    public void setTfState(int tfState) {
        this.tfState = tfState;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
