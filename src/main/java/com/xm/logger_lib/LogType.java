/*
 * The constant's name, not its value, identifies an open action in LogManager.
 */
package com.xm.logger_lib;

/**
 * Actions logged through ActionLogger; value is the action type code handed to the writer.
 */
public enum LogType {
    Init(1);

    public final int value;

    LogType(int value) {
        this.value = value;
    }
}
