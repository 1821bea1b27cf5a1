package com.nordaren.core.permission;

public abstract class PermissionHandler {

    private PermissionHandler next = null;

    public PermissionHandler setNext(PermissionHandler next){
        this.next = next;
        return this.next;
    }

    /**
     * Only this handler and the one set directly after it are consulted. Handlers linked further
     * along are never checked.
     */
    public boolean isAllowed(PermissionRequest request){

        if (!checkPermission(request)) return false;

        if (next != null) return next.checkPermission(request);

        return true;
    }

    protected abstract boolean checkPermission(PermissionRequest request);


}
