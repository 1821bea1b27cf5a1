/*
 * A static front to LogManager for LogModules: the module's name keys the open action, so
 * beginning a module again while it is open drops the earlier records.
 */
package com.xm.logger_lib;

/**
 * Logs a module's action: begin, then records, then end hands it to LogManager's writer.
 */
public class XmLogger {
    public static void begin(LogModule module, KeyValue... keyValues) {
        LogManager.begin(module.value, module.name(), keyValues);
    }

    public static void record(LogModule module, KeyValue... keyValues) {
        LogManager.record(module.name(), keyValues);
    }

    public static void end(LogModule module, boolean exception, KeyValue... keyValues) {
        LogManager.end(module.name(), exception, keyValues);
    }
}
