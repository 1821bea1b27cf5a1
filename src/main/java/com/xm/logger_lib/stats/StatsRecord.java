/*
 * Builds a play record by overriding applyParams to pick firmware, log text and error codes out of
 * every event's key/values, and leaves toJson and isReady to subclasses. finish also keeps whether
 * the session timed out, and stopPlay is one more event that goes through the same parsing.
 * errsToJson turns the error shares into a JSON array of errcode and percent objects.
 */
package com.xm.logger_lib.stats;

import com.xm.logger_lib.KeyValue;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A play statistic kept as a record: device firmware, error codes with the share of all errors
 * each one has, a text log, and whether the session ended by timeout. Keys matched ignoring case:
 * devware, errcode, log.
 */
public abstract class StatsRecord extends PlayStats {
    protected String devWare = "";
    protected Map<Integer, Float> errors = new LinkedHashMap<>();
    protected boolean exception;
    protected StringBuilder log = new StringBuilder();
    protected boolean outOfTimeAction;
    protected int errTimes;
    private final Map<Integer, Integer> errCounts = new LinkedHashMap<>();

    public abstract JSONObject toJson();

    public abstract boolean isReady();

    @Override
    protected void applyParams(KeyValue... keyValues) {
        super.applyParams(keyValues);
        for (KeyValue keyValue : keyValues) {
            switch (keyValue.key.toLowerCase()) {
                case "devware":
                    devWare = keyValue.value;
                    break;
                // Log values are appended with no separator, so the values of successive events
                // join into one string.
                case "log":
                    log.append(keyValue.value);
                    break;
                case "errcode":
                    int code;
                    try {
                        code = Integer.parseInt(keyValue.value);
                    } catch (Exception e) {
                        // A value that is not an integer is skipped and counts as no error.
                        break;
                    }
                    exception = true;
                    errTimes++;
                    Integer count = errCounts.get(code);
                    errCounts.put(code, count == null ? 1 : count + 1);
                    // Every share is recomputed after each error because the total has changed:
                    // codes 5, 5, 7 give errTimes 3, with 5 at 66.67 percent and 7 at 33.33
                    // percent.
                    for (Map.Entry<Integer, Integer> entry : errCounts.entrySet()) {
                        errors.put(entry.getKey(), entry.getValue() * 100f / errTimes);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean finish(boolean isTimeOut, KeyValue... keyValues) {
        outOfTimeAction = isTimeOut;
        return super.finish(isTimeOut, keyValues);
    }

    public void stopPlay(KeyValue... keyValues) {
        applyParams(keyValues);
    }

    protected JSONArray errsToJson() {
        JSONArray array = new JSONArray();
        for (Map.Entry<Integer, Float> entry : errors.entrySet()) {
            try {
                array.put(new JSONObject().put("errcode", entry.getKey()).put("percent", entry.getValue()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    public String getLog() {
        return log.toString();
    }

    /** A record is worth keeping once it names a camera and its play was started. */
    protected boolean checkValid() {
        return cameraId != 0 && startTime != 0;
    }
}
