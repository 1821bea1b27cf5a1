package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stands in for Firebase Cloud Messaging's RemoteMessage: who sent the push, its data pairs and
 * the body of its notification part (none when there is no body).
 */
public class RemoteMessage {

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String from, Map<String, String> data, String body) {
        this.from = from;
        this.data = data;
        this.notification = body == null ? null : new Notification(body);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        // Gives back the map as passed, null included; Firebase's gives an empty map instead.
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
