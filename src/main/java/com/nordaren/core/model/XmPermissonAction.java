/*
 * The constants are plain names with no values. XmSystem wraps one in a PermissionRequest,
 * together with the account and the device, and passes it down its handler chain.
 */
package com.nordaren.core.model;

/**
 * Actions checked by xmCheckPermisson through the permission handlers.
 */
public enum XmPermissonAction {
    Set_BreathLightState, Set_VolumeSwitch, Set_VolumeValue, Set_LanguageType, Set_TimezoneType,
    Set_InstallState, Set_ModifyDeviceName, Set_Brightness, Set_AlarmConfig, Set_Encryption,
    Ctrl_Upgrade, Ctrl_Talk, Ctrl_SwitchStream, Ctrl_Playback, Ctrl_DeleteDevice, Ctrl_Share,
    Ctrl_SearchRemoteFile, Ctrl_Reboot, Ctrl_calibrate, Ctrl_ptzguard,
    Account_AddDev, Account_ModifyPsw, Device_setActions, Device_ctrlActions
}
