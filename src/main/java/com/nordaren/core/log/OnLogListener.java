/*
 * Receives each SDK log line, which XmLoggerConfiger formats as "tag: msg".
 */
package com.nordaren.core.log;

public interface OnLogListener {

    void onLog(String log);
}
