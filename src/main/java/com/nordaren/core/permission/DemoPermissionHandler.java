/*
 * Blocks a fixed set of setting changes, controls, account operations and sharing for demo
 * accounts, judging by the account alone and not by the device. Any other account, or any action
 * outside the list, is let through to the next handler in the chain.
 */
package com.nordaren.core.permission;

public class DemoPermissionHandler extends  PermissionHandler {


    @Override
    protected boolean checkPermission(PermissionRequest request) {

        // The request must carry an account, since it is read here without a null check.
        if (request.getAccount().isDemo()){
            switch (request.getAction()){
                case Set_BreathLightState:
                case Set_VolumeSwitch:
                case Set_VolumeValue:
                case Set_LanguageType:
                case Set_TimezoneType:
                case Set_InstallState:
                case Set_ModifyDeviceName:
                case Set_Brightness:
                case Ctrl_Upgrade:
                case Ctrl_Talk:
                case Ctrl_SwitchStream:
                case Ctrl_Playback:
                case Ctrl_DeleteDevice:
                case Account_AddDev:
                case Device_setActions:
                case Device_ctrlActions:
                case Ctrl_Share:
                case Account_ModifyPsw:
                case Set_AlarmConfig:
                case Ctrl_SearchRemoteFile:
                case Ctrl_Reboot:
                case Ctrl_calibrate:
                case Set_Encryption:
                case Ctrl_ptzguard:
                    return false;

            }
        }

        return true;
    }
}
