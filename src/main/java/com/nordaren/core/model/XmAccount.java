/*
 * Immutable value describing who is logged in: it is set once through the constructor and has no
 * setters, so a changed login means a new object.
 */
package com.nordaren.core.model;

/**
 * The logged-in account: a cloud account, the demo account or the local (LAN) account "_local_".
 */
public class XmAccount {

    /**
     * The user id is an int here, while the login and logout events pass ids as strings.
     */
    private int mUserId;
    private String mUsername;
    private boolean mDemo;
    private boolean mLocal;

    public XmAccount(int userId, String username, boolean demo, boolean local) {
        this.mUserId = userId;
        this.mUsername = username;
        this.mDemo = demo;
        this.mLocal = local;
    }

    public int getmUserId() {
        return mUserId;
    }

    public String getmUsername() {
        return mUsername;
    }

    public boolean isDemo() {
        return mDemo;
    }

    public boolean isLocal() {
        return mLocal;
    }
}
