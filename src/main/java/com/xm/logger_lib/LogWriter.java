/*
 * LogManager.end calls this outside its lock, once per ended action and only while a writer is
 * set; occurredTime is the action's beginTime.
 */
package com.xm.logger_lib;

/**
 * Receives each finished action from LogManager. The arguments match the columns of a log row:
 * the action's type code, the time it began (ms), whether it ended as an exception, and its
 * content as JSON ({"action", "beginTime", "endTime", "records":[{"key","value","time"}]}).
 */
public interface LogWriter {
    void write(int actionType, long occurredTime, boolean exception, String actionJson);
}
