/*
 * Sends each log call to logcat through XmLog, then appends it to a file and forwards it to a
 * listener when those are set. Both setters return this, so they can be chained.
 */
package com.nordaren.core.log;

import com.nordaren.utils.log.XmLog;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Where the SDK's own log goes: logcat always, plus the file and the listener once they are set.
 */
public class XmLoggerConfiger {

    private String logPath;
    private OnLogListener logListener;

    public XmLoggerConfiger setLogPath(String logPath) {
        this.logPath = logPath;
        return this;
    }

    public XmLoggerConfiger setLogListener(OnLogListener logListener) {
        this.logListener = logListener;
        return this;
    }

    public void log(String tag, String msg) {
        XmLog.info(tag, msg);
        String line = tag + ": " + msg;
        if (logPath != null) {
            // The file is opened in append mode for every line, so no handle stays open between
            // calls and the file is created if it is missing; a write failure is only reported
            // through XmLog.error and is never thrown.
            try (FileWriter writer = new FileWriter(logPath, true)) {
                writer.write(line + "\n");
            } catch (IOException e) {
                XmLog.error(tag, "log file " + logPath + ": " + e);
            }
        }
        // The listener gets the same line as the file, without the trailing newline.
        if (logListener != null) {
            logListener.onLog(line);
        }
    }
}
