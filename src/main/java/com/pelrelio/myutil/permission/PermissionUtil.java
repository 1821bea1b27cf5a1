/*
 * Groups Android permissions into types and checks each type as a whole: hasPermission walks the
 * type's list and answers true only when the app holds every permission in it.
 */
package com.pelrelio.myutil.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {

    /**
     * Each type stands for the Android permissions it needs; all of them must be granted.
     */
    public enum Type {
        /**
         * Location needs both coarse and fine, so holding only coarse counts as not granted.
         */
        Location(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
        Phone(Manifest.permission.READ_PHONE_STATE);

        private final String[] permissions;

        Type(String... permissions) {
            this.permissions = permissions;
        }

        /**
         * Returns the enum's own array, not a copy.
         */
        public String[] getPermissions() {
            return permissions;
        }
    }

    public static boolean hasPermission(Context context, Type type) {
        for (String permission : type.getPermissions()) {
            // Stops at the first permission not granted; a type with an empty list would give
            // true.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
