/*
 * Bundles the action, account and optional device that the permission handlers inspect; having no
 * setters, a request keeps whatever its constructor gave it.
 */
package com.nordaren.core.permission;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmPermissonAction;

public class PermissionRequest {

    private XmPermissonAction action;
    private XmAccount account;
    private XmDevice device;

    public PermissionRequest(){
    }

    /**
     * Leaves the device null, which makes DevicePermissionHandler allow the action without further
     * checks.
     */
    public PermissionRequest(XmPermissonAction action, XmAccount account){
        this.action = action;
        this.account = account;
    }

    public PermissionRequest(XmPermissonAction action, XmAccount account, XmDevice device){
        this.action = action;
        this.account = account;
        this.device = device;
    }

    public XmPermissonAction getAction(){
        return action;
    }

    public XmAccount getAccount(){
        return account;
    }

    public XmDevice getDevice(){
        return device;
    }
}
