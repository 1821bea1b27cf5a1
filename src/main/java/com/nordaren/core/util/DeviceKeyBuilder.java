/*
 * Builds short string keys from an account name and, optionally, a device: normally the first six
 * characters of the account, but for a shared device up to six characters after the first '@' in
 * the device name, with the configured prefix removed. buildKey returns only that part unless
 * asked for type 1, while buildFullKey always appends the device UUID in upper case.
 */
package com.nordaren.core.util;

import android.text.TextUtils;

import com.nordaren.core.model.XmDevice;

public class DeviceKeyBuilder {

    /**
     * Type 1 with a device appends the upper-cased UUID; every other type, or a null device,
     * returns the short part alone.
     */
    public static String buildKey(int type, String account, XmDevice device) {
        String suffix;
        StringBuilder sb = new StringBuilder();
        if (account == null) {
            return "";
        }
        if (account.length() <= 6) {
            suffix = account;
        } else {
            suffix = account.substring(0, 6);
        }
        // Example: account "alice12345" and a shared device named "cam@bob987654" give "bob987";
        // with UUID "ab12" and type 1 the key becomes "bob987AB12".
        if (device != null && device.getmOwnerType() == XmDevice.Share) {
            // take the part of the device name after the first '@'
            int index = 0;
            int size = device.getmName().length();
            while (true) {
                if (index >= size) {
                    break;
                } else if (device.getmName().charAt(index) != '@') {
                    index++;
                } else if (index != 0) {
                    suffix = device.getmName().substring(index + 1, device.getmName().length());
                    suffix = CacheKeyUtils.stripPrefix(suffix);
                    break;
                } else {
                    // An '@' in first place empties the suffix; that, a trailing '@', or a name
                    // left empty by stripping falls back to the account's first six characters
                    // below, while a name with no '@' keeps the account part unchanged.
                    suffix = "";
                    break;
                }
            }
            if (!TextUtils.isEmpty(suffix)) {
                if (suffix.length() > 6) {
                    suffix = suffix.substring(0, 6);
                }
            } else {
                suffix = account.length() <= 6 ? account : account.substring(0, 6);
            }
        }
        if (type != 0 && device != null && type == 1) {
            sb.append(suffix).append(device.getmUuid().toUpperCase());
            return sb.toString();
        }
        return suffix;
    }

    public static String buildFullKey(String account, XmDevice device) {
        String suffix;
        if (account == null) {
            return "";
        }

        if (account.length() <= 6) {
            suffix = account;
        } else {
            suffix = account.substring(0, 6);
        }
        if (device != null && device.getmOwnerType() == XmDevice.Share) {
            // take the part of the device name after the first '@'
            int index = 0;
            int size = device.getmName().length();
            while (true) {
                if (index >= size) {
                    break;
                } else if (device.getmName().charAt(index) != '@') {
                    index++;
                } else if (index != 0) {
                    suffix = device.getmName().substring(index + 1, device.getmName().length());
                    suffix = CacheKeyUtils.stripPrefix(suffix);
                    break;
                } else {
                    suffix = "";
                    break;
                }
            }
            if (!TextUtils.isEmpty(suffix)) {
                if (suffix.length() > 6) {
                    suffix = suffix.substring(0, 6);
                }
            } else {
                suffix = account.length() <= 6 ? account : account.substring(0, 6);
            }
        }
        // Unlike buildKey, the device is read here without a null check, so callers must pass one.
        return suffix + device.getmUuid().toUpperCase();
    }

}
