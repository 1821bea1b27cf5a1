/*
 * Collects key/value records under the name of an open action in a shared static map and, on end,
 * builds the action's JSON and passes it to the writer. All map and writer access holds the class
 * lock, but end calls the writer after releasing it, so a slow writer does not block other
 * logging.
 */
package com.xm.logger_lib;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the open actions by name and hands each finished one to the writer. Without a writer a
 * finished action is dropped.
 */
public class LogManager {
    private static LogWriter writer;
    /**
     * The map is keyed by name, so only one action of a given name is open at a time.
     */
    private static final Map<String, Action> actions = new HashMap<>();

    private static class Action {
        final int type;
        /**
         * Set when begin creates the action, so this is the time begin was called.
         */
        final long beginTime = System.currentTimeMillis();
        final JSONArray records = new JSONArray();

        Action(int type) {
            this.type = type;
        }
    }

    public static synchronized void setWriter(LogWriter logWriter) {
        writer = logWriter;
    }

    /** Starts the action anew; an unfinished one of the same name is dropped. */
    static synchronized void begin(int type, String name, KeyValue... keyValues) {
        Action action = new Action(type);
        actions.put(name, action);
        add(action, keyValues);
    }

    /** Adds records to the open action; without one they are dropped. */
    static synchronized void record(String name, KeyValue... keyValues) {
        Action action = actions.get(name);
        if (action != null) {
            add(action, keyValues);
        }
    }

    /** Closes the open action and writes it; without an open action nothing is written. */
    static void end(String name, boolean exception, KeyValue... keyValues) {
        LogWriter out;
        Action action;
        JSONObject json = new JSONObject();
        synchronized (LogManager.class) {
            action = actions.remove(name);
            out = writer;
            if (action == null || out == null) {
                // When there is no writer the action has already been removed, so it cannot be
                // ended later, after a writer is set.
                return;
            }
            add(action, keyValues);
            try {
                json.put("action", name);
                json.put("beginTime", action.beginTime);
                json.put("endTime", System.currentTimeMillis());
                // A failed put is only printed, so the JSON may lack some fields but the action is
                // still written.
                json.put("records", action.records);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        out.write(action.type, action.beginTime, exception, json.toString());
    }

    private static void add(Action action, KeyValue... keyValues) {
        if (keyValues == null) {
            return;
        }
        for (KeyValue keyValue : keyValues) {
            try {
                // Each record carries its own time, taken when it is added, not when the action
                // ends.
                action.records.put(new JSONObject().put("key", keyValue.key)
                        .put("value", keyValue.value).put("time", System.currentTimeMillis()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
