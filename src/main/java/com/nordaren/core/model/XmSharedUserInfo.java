/*
 * Immutable pair of an int user id and a username, delivered in lists to listeners of
 * xmGetDeviceSharedUsers.
 */
package com.nordaren.core.model;

/**
 * An account a camera is shared with.
 */
public class XmSharedUserInfo {

    private int userid;
    private String username;

    public XmSharedUserInfo(int userid, String username) {
        this.userid = userid;
        this.username = username;
    }

    public int getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }
}
