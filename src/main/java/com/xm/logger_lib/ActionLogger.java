/*
 * A thin static front to LogManager keyed on the LogType's name, with its value as the action
 * type; begin, append and end must use the same type.
 */
package com.xm.logger_lib;

/**
 * Logs an action of a LogType the same way XmLogger logs a module's action.
 */
public class ActionLogger {
    public static void begin(LogType type, KeyValue... keyValues) {
        LogManager.begin(type.value, type.name(), keyValues);
    }

    public static void append(LogType type, KeyValue... keyValues) {
        LogManager.record(type.name(), keyValues);
    }

    public static void end(LogType type, boolean exception, KeyValue... keyValues) {
        LogManager.end(type.name(), exception, keyValues);
    }
}
