/*
 * Restricts what may be done to a device according to its owner type. Shared devices lose
 * configuration, upgrade, playback, sharing, reboot and encryption actions; demo devices lose
 * those plus talk, stream switching, deletion, calibration and PTZ guard. Devices of any other
 * owner type pass every action, so the outcome then rests on the rest of the chain.
 */
package com.nordaren.core.permission;

import com.nordaren.core.model.XmDevice;

public class DevicePermissionHandler extends  PermissionHandler {


    @Override
    protected boolean checkPermission(PermissionRequest request) {

        // Requests made without a device, such as those from the two-argument PermissionRequest
        // constructor, are not judged here.
        if (request.getDevice()==null)
            return true;

        // A shared device may still use talk, stream switching and deletion, which the demo branch
        // below blocks.
        if (request.getDevice().getmOwnerType() == XmDevice.Share){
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
                case Ctrl_Playback:
                case Device_setActions:
                case Device_ctrlActions:
                case Ctrl_Share:
                case Set_AlarmConfig:
                case Ctrl_Reboot:
                case Set_Encryption:
                    return false;

            }
        }else if (request.getDevice().getmOwnerType() == XmDevice.Demo){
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
                case Ctrl_Playback:
                case Device_setActions:
                case Device_ctrlActions:
                case Ctrl_Share:
                case Set_AlarmConfig:
                case Ctrl_Reboot:
                case Set_Encryption:
                case Ctrl_Talk:
                case Ctrl_DeleteDevice:
                case Ctrl_SwitchStream:
                case Ctrl_calibrate:
                case Ctrl_ptzguard:
                    return false;
            }
        }

        return true;
    }
}
