package com.nordaren.core.permission;

public abstract class PermissionHandler {

    private PermissionHandler next = null;

    public PermissionHandler setNext(PermissionHandler next){
        this.next = next;
        return this.next;
    }

    /**
     * This handler and every handler linked after it are consulted in turn.
     */
    public boolean isAllowed(PermissionRequest request){

        if (!checkPermission(request)) return false;

        if (next != null) return next.isAllowed(request);

        return true;
    }

    protected abstract boolean checkPermission(PermissionRequest request);


}
