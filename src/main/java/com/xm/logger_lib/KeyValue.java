/*
 * A plain mutable pair; LogManager stores the key and value as strings in a JSON record, together
 * with a time.
 */
package com.xm.logger_lib;

/**
 * One key/value event of a logged action or a play statistic.
 */
public class KeyValue {
    public String key;
    public String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
