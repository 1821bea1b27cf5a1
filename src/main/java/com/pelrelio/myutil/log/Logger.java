/*
 * Keeps logging settings in static fields set by init and shared by every caller. log formats the
 * message, writes it to logcat and appends it to the file when enabled. Before init, lines go to
 * logcat under "PwLog" only, since no file is set.
 */
package com.pelrelio.myutil.log;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log: each "{}" in the format takes the next argument. Lines go to logcat under the
 * tag given to init, and are also appended to the init file when writing to it is enabled.
 */
public class Logger {
    private static String logFile;
    private static String logTag = "PwLog";
    private static boolean writeFile;

    public static void init(String file, String tag, boolean toFile) {
        logFile = file;
        logTag = tag;
        writeFile = toFile;
    }

    public static void log(String fmt, Object... args) {
        String msg = format(fmt, args);
        Log.d(logTag, msg);
        if (writeFile && logFile != null) {
            append(msg);
        }
    }

    /**
     * Replaces "{}" placeholders left to right, one per argument. Example: fmt "a {} b {}" with
     * args (1) gives "a 1 b {}", and with args (1, 2, 3) gives "a 1 b 2 3". With no args the
     * format comes back unchanged, and a null fmt gives "null".
     */
    private static String format(String fmt, Object... args) {
        if (fmt == null || args == null || args.length == 0) {
            return String.valueOf(fmt);
        }
        StringBuilder sb = new StringBuilder();
        int start = 0;
        int argIndex = 0;
        int pos;
        while (argIndex < args.length && (pos = fmt.indexOf("{}", start)) >= 0) {
            sb.append(fmt, start, pos).append(args[argIndex++]);
            start = pos + 2;
        }
        sb.append(fmt.substring(start));
        // Arguments without a placeholder are appended, so nothing passed in is lost.
        while (argIndex < args.length) {
            sb.append(' ').append(args[argIndex++]);
        }
        return sb.toString();
    }

    /**
     * Synchronized so lines from different threads are not interleaved in the file. The file is
     * opened in append mode and closed again for each line, and a write failure is only reported
     * to logcat.
     */
    private static synchronized void append(String msg) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(time + " " + msg + "\n");
        } catch (IOException e) {
            Log.e(logTag, "log file " + logFile + ": " + e);
        }
    }
}
