/*
 * Holds one snapshot of a device's settings, mostly as plain nullable fields set and read through
 * paired accessors, so a null field means that setting was never filled in. The alarm switch is
 * the exception: its setter merges incoming values into a kept object instead of replacing it, so
 * several partial updates can build up one combined alarm state.
 */
package com.nordaren.core.model;

import com.nordaren.utils.log.XmLog;

import java.util.List;

public class XmAllConfigInfo {

    private List<XmTFCard> tfCard;
    private XmVolume volume;
    private XmAlarmInfo alarmSwitch;
    private Boolean breathlightSwitch;
    private XmMotionParam motionParam;
    private XmAlarmInfo switchAlarm;
    private XmWifi wifi;
    private String version;
    private XmEncryption encryption;
    private Integer languageType;
    private Integer zoneType;
    private Integer installState;
    private Integer brightness;
    private Integer ledMode;
    // 系统配置开关
    private int sysCfgOption[]=new int[4];

    /**
     * A null argument clears the stored alarm switch, so the next non-null call starts again from
     * a fresh object.
     */
    public void setAlarmSwitch(XmAlarmInfo xmAlarmInfo){
        if (xmAlarmInfo == null){
            XmLog.debug("AAAAA", "alarmSwitch is null ！");
            alarmSwitch = xmAlarmInfo;
            return;
        }

        // Created lazily so the first non-null call has something to merge into; later calls keep
        // any field they do not overwrite.
        if (alarmSwitch == null) alarmSwitch = new XmAlarmInfo();

        // 100 和 -1 表示未设置，不覆盖已有值
        if(xmAlarmInfo.getMode() != null && xmAlarmInfo.getMode()[0] != 100){
            // Example: after a call with mode {1} and a later call with mode {100}, the stored
            // mode stays {1}, while the state is taken from the later call.
            alarmSwitch.setMode(xmAlarmInfo.getMode());
        }

        if(xmAlarmInfo.getReserve1() != null && xmAlarmInfo.getReserve1()[0] != -1){
            alarmSwitch.setReserve1(xmAlarmInfo.getReserve1());
        }
        // Unlike mode and reserve1, the state has no unset marker and is always overwritten.
        alarmSwitch.setState(xmAlarmInfo.getState());
    }

    public XmAlarmInfo getAlarmSwitch() {
        return alarmSwitch;
    }

    public void setTfCard(List<XmTFCard> tfCard) {
        this.tfCard = tfCard;
    }

    public List<XmTFCard> getTfCard() {
        return tfCard;
    }

    public void setVolume(XmVolume volume) {
        this.volume = volume;
    }

    public XmVolume getVolume() {
        return volume;
    }

    public void setBreathlightSwitch(Boolean breathlightSwitch) {
        this.breathlightSwitch = breathlightSwitch;
    }

    public Boolean getBreathlightSwitch() {
        return breathlightSwitch;
    }

    public void setMotionParam(XmMotionParam motionParam) {
        this.motionParam = motionParam;
    }

    public XmMotionParam getMotionParam() {
        return motionParam;
    }

    public void setSwitchAlarm(XmAlarmInfo switchAlarm) {
        this.switchAlarm = switchAlarm;
    }

    public XmAlarmInfo getSwitchAlarm() {
        return switchAlarm;
    }

    public void setWifi(XmWifi wifi) {
        this.wifi = wifi;
    }

    public XmWifi getWifi() {
        return wifi;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public XmEncryption getEncryption() {
        return encryption;
    }

    public void setEncryption(XmEncryption encryption) {
        this.encryption = encryption;
    }

    public Integer getLanguageType() {
        return languageType;
    }

    public Integer getZoneType() {
        return zoneType;
    }

    public void setLanguageType(Integer languageType) {
        this.languageType = languageType;
    }

    public void setZoneType(Integer zoneType) {
        this.zoneType = zoneType;
    }

    public void setInstallState(Integer installState) {
        this.installState = installState;
    }

    public void setBrightness(Integer brightness) {
        this.brightness = brightness;
    }

    public void setLedMode(Integer ledMode) {
        this.ledMode = ledMode;
    }

    public Integer getInstallState() {
        return installState;
    }

    public Integer getBrightness() {
        return brightness;
    }

    public Integer getLedMode() {
        return ledMode;
    }

    /**
     * The four options start at zero; this returns the very array held here, so writing into it
     * changes this object, and the setter keeps the caller's array rather than a copy of it.
     */
    public int[] getSysCfgOption() {
        return sysCfgOption;
    }

    public void setSysCfgOption(int[] sysCfgOption) {
        this.sysCfgOption = sysCfgOption;
    }
}
