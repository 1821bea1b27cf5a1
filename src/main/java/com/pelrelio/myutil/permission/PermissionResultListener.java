/*
 * A single callback that carries a permission request's outcome back to the requester.
 */
package com.pelrelio.myutil.permission;

/**
 * Gets the answer to BaseActivity.requestPermission: whether every permission of the type was
 * granted, and the request code it was asked with.
 */
public interface PermissionResultListener {
    void onPermissionResult(boolean isGranted, int permissionType);
}
