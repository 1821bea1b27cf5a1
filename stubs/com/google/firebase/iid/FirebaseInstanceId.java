package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stands in for Firebase's FirebaseInstanceId: one instance per process, whose push token is made
 * on first request and kept.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        // Never null here, unlike Firebase, which may return null at first.
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
