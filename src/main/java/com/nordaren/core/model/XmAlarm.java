/*
 * Mutable bean describing one camera alarm, which XmSysEventDistributor.dispatchAlarm hands to
 * every OnAlarmListener. It has only the default constructor, so whoever builds one fills it field
 * by field through the setters. Until they are set, the ints read as 0 and mCcid reads as null.
 * The getters keep the m prefix of their fields, as in getmAlarmCode.
 */
package com.nordaren.core.model;

/**
 * An alarm of a camera; begin and end times are in seconds.
 */
public class XmAlarm {

    private int mAlarmCode;
    private int mAlarmMode;
    private int mAlarmType;
    /**
     * Held as a long, so multiplying it by 1000 to get milliseconds cannot overflow the way an int
     * could.
     */
    private long mBeginTime;
    /**
     * A duration is mEndTime minus mBeginTime, in seconds: for example 1700 and 1730 give 30
     * seconds.
     */
    private long mEndTime;
    private int mCameraId;
    private String mCcid;
    private int mClientId;
    private int mDeviceId;
    private int mRecordId;
    private int mTfState;

    /**
     * Because one XmAlarm object is passed to every listener in turn, a value changed through a
     * setter here is seen by the listeners that come after.
     */
    public int getmAlarmCode() {
        return mAlarmCode;
    }

    public void setmAlarmCode(int mAlarmCode) {
        this.mAlarmCode = mAlarmCode;
    }

    public int getmAlarmMode() {
        return mAlarmMode;
    }

    public void setmAlarmMode(int mAlarmMode) {
        this.mAlarmMode = mAlarmMode;
    }

    public int getmAlarmType() {
        return mAlarmType;
    }

    public void setmAlarmType(int mAlarmType) {
        this.mAlarmType = mAlarmType;
    }

    public long getmBeginTime() {
        return mBeginTime;
    }

    public void setmBeginTime(long mBeginTime) {
        this.mBeginTime = mBeginTime;
    }

    public long getmEndTime() {
        return mEndTime;
    }

    public void setmEndTime(long mEndTime) {
        this.mEndTime = mEndTime;
    }

    public int getmCameraId() {
        return mCameraId;
    }

    public void setmCameraId(int mCameraId) {
        this.mCameraId = mCameraId;
    }

    public String getmCcid() {
        return mCcid;
    }

    public void setmCcid(String mCcid) {
        this.mCcid = mCcid;
    }

    public int getmClientId() {
        return mClientId;
    }

    public void setmClientId(int mClientId) {
        this.mClientId = mClientId;
    }

    public int getmDeviceId() {
        return mDeviceId;
    }

    public void setmDeviceId(int mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public int getmRecordId() {
        return mRecordId;
    }

    public void setmRecordId(int mRecordId) {
        this.mRecordId = mRecordId;
    }

    public int getmTfState() {
        return mTfState;
    }

    public void setmTfState(int mTfState) {
        this.mTfState = mTfState;
    }
}
