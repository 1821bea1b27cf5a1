/*
 * Describes one camera: its identity, owner category, server and status values and local-network
 * address, all in serializable fields. The category constants give meaning to the owner type,
 * which the permission handlers and the key builder compare against. deepClone relies on every
 * field being serializable to produce an independent copy.
 */
package com.nordaren.core.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class XmDevice implements Serializable {

    /**
     * Owner-type values; among these, the permission checks treat only Share and Demo specially,
     * and Owner and LanDev pass them like any unlisted value.
     */
    public static final int Owner = 0;
    public static final int Share = 1;
    public static final int Demo = 2;
    public static final int LanDev = 3;

    /**
     * Shake has the same value as Demo, so an int holding 2 cannot tell the two apart by itself.
     */
    public static final int Shake = 2;

    public static final int Card = 1;
    public static final int CardEx = 3;
    public static final int Pelrelio = 0;
    private int mCameraId;
    private String mUuid;
    private String mName;
    private String mDevPara;
    private long mMgrIp; // 服务器IP

    private int mOwnerType; // 设备的所有者类别,0为自己，1为分享，2为demo
    private int mDevType; // 摄像头类型
    private String mServerCode;
    private int mStatus; // 1在线，0离线

    /**
     * These network fields are public as well as having accessors, so they can change without
     * going through a setter.
     */
    public String mIpcIp;
    public String mIpcSubMask;
    public String mIpcGateWay;
    public int mIpcTcpPort;

    public XmDevice() {
    }

    /**
     * Leaves owner type and device type at 0, which equals Owner, and the server code and network
     * fields unset; the status has no setter, so outside deserialization this constructor is where
     * it gets a value.
     */
    public XmDevice(int cameraId, String uuId, String name, String devPara, long mgrIp, int status) {
        this.mCameraId = cameraId;
        this.mUuid = uuId;
        this.mName = name;
        this.mDevPara = devPara;
        this.mMgrIp = mgrIp;
        this.mStatus = status;
    }

    /**
     * Writes this object to an in-memory byte stream and reads it back, giving a copy that shares
     * no mutable state with the original; any failure is printed and the method returns null, so
     * callers must check the result.
     */
    public XmDevice deepClone() {
        XmDevice copy=null;
        try {
            ByteArrayOutputStream bout=new ByteArrayOutputStream();
            ObjectOutputStream oos=new ObjectOutputStream(bout);
            oos.writeObject(this);

            ByteArrayInputStream bis=new ByteArrayInputStream(bout.toByteArray());
            ObjectInputStream ois=new ObjectInputStream(bis);
            copy=((XmDevice)ois.readObject());
        } catch (Exception  e) {
            e.printStackTrace();
        }

        return copy;

    }

    public int getmCameraId() {
        return mCameraId;
    }

    public void setmCameraId(int mCameraId) {
        this.mCameraId = mCameraId;
    }

    public String getmUuid() {
        return mUuid;
    }

    public void setmUuid(String mUuid) {
        this.mUuid = mUuid;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmDevPara() {
        return mDevPara;
    }

    public void setmDevPara(String mDevPara) {
        this.mDevPara = mDevPara;
    }

    public long getmMgrIp() {
        return mMgrIp;
    }

    public void setmMgrIp(long mMgrIp) {
        this.mMgrIp = mMgrIp;
    }


    public int getmOwnerType() {
        return mOwnerType;
    }

    public void setmOwnerType(int mType) {
        mOwnerType = mType;
    }

    public int getmDevType() {
        return mDevType;
    }

    public void setmDevType(int mDevType) {
        this.mDevType = mDevType;
    }

    public String getmServerCode() {
        return mServerCode;
    }

    public void setmServerCode(String mServerCode) {
        this.mServerCode = mServerCode;
    }

    public int getmStatus() {
        return mStatus;
    }

    public String getmIpcIp() {
        return mIpcIp;
    }

    public void setmIpcIp(String mIpcIp) {
        this.mIpcIp = mIpcIp;
    }

    public String getmIpcSubMask() {
        return mIpcSubMask;
    }

    public void setmIpcSubMask(String mIpcSubMask) {
        this.mIpcSubMask = mIpcSubMask;
    }

    public String getmIpcGateWay() {
        return mIpcGateWay;
    }

    public void setmIpcGateWay(String mIpcGateWay) {
        this.mIpcGateWay = mIpcGateWay;
    }

    public int getmIpcTcpPort() {
        return mIpcTcpPort;
    }

    public void setmIpcTcpPort(int mIpcTcpPort) {
        this.mIpcTcpPort = mIpcTcpPort;
    }


}
