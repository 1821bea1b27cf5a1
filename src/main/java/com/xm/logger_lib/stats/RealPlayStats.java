/*
 * Records one live-play session: the inherited identity, timing and frame fields plus whether
 * playback ran locally. parse restores a record from the JSON written by toJson, and the two share
 * key names. applyParams reads the local key after the superclass keys, and toString renders a
 * CRLF text dump for logs. finish and the start and stop calls pass straight to the superclass,
 * and isReady defers to checkValid.
 */
package com.xm.logger_lib.stats;

import com.nordaren.utils.TimeUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.xm.logger_lib.KeyValue;

public class RealPlayStats extends StatsRecord {
    /**
     * Set from the local key; false unless the value is "true" in any letter case.
     */
    private boolean playInLocal;

    /**
     * Gives null, with the stack trace printed, when jsonData is not a JSON object or a read
     * throws. Absent keys read as empty string, 0 or false.
     */
    public static RealPlayStats parse(String jsonData){
        RealPlayStats stats = null;
        try {
            JSONObject object = new JSONObject(jsonData);
            stats = new RealPlayStats();
            stats.devWare = object.optString("devWare");
            stats.countryCode = object.optString("countryCode");
            stats.userId = object.optInt("userid");
            stats.username = object.optString("username");
            stats.cameraId = object.optInt("cameraId");
            stats.mac = object.optString("mac");
            stats.name = object.optString("name");

            stats.startTime = object.optLong("beginStartTime");
            stats.startSucTime = object.optLong("startSucTime");
            stats.startUseTime = object.optLong("startUseTime");
            // Read from isPlayInLocal, the key toJson writes for this flag; a missing key gives
            // false.
            stats.playInLocal = object.optBoolean("isPlayInLocal");
            stats.firstIFrameUseTime = object.optLong("firstIFrameUseTime");
            stats.decodeSucTime = object.optLong("decodeSucTime");
            stats.drawSucTime = object.optLong("drawSucTime");
            stats.endStartTime = object.optLong("endStartTime");
            stats.endSucTime = object.optLong("endSucTime");

            stats.iFrameCount = object.optInt("iFrameCount");
            stats.pFrameCount = object.optInt("pFrameCount");
            stats.totalPlayTime =  object.optLong("totalPlayTime");

            JSONArray errors = object.optJSONArray("errs");
            if (errors != null) {
                for (int i = 0; i < errors.length(); i++) {
                    JSONObject item = errors.optJSONObject(i);
                    if (item != null) {
                        // optDouble gives NaN for a missing or non-numeric percent, so such an
                        // item is still kept with NaN as its value. A repeated errcode replaces
                        // the earlier one.
                        stats.errors.put(item.optInt("errcode"), (float) item.optDouble("percent"));
                    }
                }
            }

            stats.exception = object.optBoolean("exception", false);
            stats.log.append(object.optString("log"));

            stats.outOfTimeAction = object.optBoolean("isOutofTimeAction", false);
        } catch (Exception e) {
            e.printStackTrace();
            stats = null;
        }
        return stats;
    }

    @Override
    public JSONObject toJson(){
        // Written keys mirror those parse reads. A failed put prints the trace, and the object is
        // returned filled only up to that point.
        JSONObject object = new JSONObject();
        try {
            object.put("devWare", devWare);
            object.put("countryCode", countryCode);
            object.put("username", username);
            object.put("userid", userId);
            object.put("cameraId", cameraId);
            object.put("mac", mac);
            object.put("name", name);

            object.put("beginStartTime", startTime);
            object.put("startSucTime", startSucTime);
            object.put("startUseTime", startUseTime);

            object.put("errs", errsToJson());

            object.put("isPlayInLocal", playInLocal);
            object.put("firstIFrameUseTime", firstIFrameUseTime);
            object.put("decodeSucTime", decodeSucTime);
            object.put("drawSucTime", drawSucTime);
            object.put("endStartTime", endStartTime);
            object.put("endSucTime", endSucTime);
            object.put("iFrameCount", iFrameCount);
            object.put("pFrameCount", pFrameCount);
            object.put("totalPlayTime", totalPlayTime);

            object.put("log", getLog());
            object.put("exception", exception);
            object.put("isOutofTimeAction", outOfTimeAction);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    protected void applyParams( KeyValue... keyValues) {
        super.applyParams(keyValues);
        for(KeyValue keyValue : keyValues){
            // Matched on the lowercased key, so Local also counts; other keys are handled only by
            // the superclass.
            switch (keyValue.key.toLowerCase()){
                case "local":
                    // parseBoolean yields true only for "true" ignoring case, so "yes", "1" or
                    // null all leave false.
                    playInLocal = false;
                    try {
                        playInLocal = Boolean.parseBoolean(keyValue.value);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public boolean finish(boolean isTimeOut, KeyValue... keyValues) {
        // Returns true whatever the superclass reports.
        super.finish(isTimeOut, keyValues);
        return true;
    }

    @Override
    public void startPlay(KeyValue... keyValues) {
        super.startPlay(keyValues);
    }

    @Override
    public void stopPlay(KeyValue... keyValues) {
        super.stopPlay(keyValues);
    }

    @Override
    public boolean isReady() {
        return checkValid();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        // Same layout as the playback dump, without the file lines and with isPlayInLocal added.
        // Each field gets one CRLF line, start stamps appear formatted and raw, and later stamps
        // appear formatted only.
        builder.append("realplay action cameraid:").append(cameraId).append("\r\n")
                .append("mac:").append(mac).append("\r\n")
                .append("name:").append(name).append("\r\n")

                .append("beginStartTime:").append(TimeUtils.formatTime(startTime)).append(" ").append(startTime).append("\r\n")
                .append("startSucTime:").append(TimeUtils.formatTime(startSucTime)).append(" ").append(startSucTime).append("\r\n")
                .append("startUseTime:").append(startUseTime).append("\r\n")
                .append("isPlayInLocal:").append(playInLocal).append("\r\n")
                .append("firstIFrameUseTime:").append(firstIFrameUseTime).append("\r\n")
                .append("decodeSucTime:").append(TimeUtils.formatTime(decodeSucTime)).append("\r\n")
                .append("drawSucTime:").append(TimeUtils.formatTime(drawSucTime)).append("\r\n")
                .append("endStartTime:").append(TimeUtils.formatTime(endStartTime)).append("\r\n")
                .append("endSucTime:").append(TimeUtils.formatTime(endSucTime)).append("\r\n")
                .append("iFrameCount:").append(iFrameCount).append("\r\n")
                .append("pFrameCount:").append(pFrameCount).append("\r\n")
                .append("totalPlayTime:").append(totalPlayTime).append("\r\n")
                .append("errtimes: ").append(errTimes).append("\r\n");

        // Error lines follow in the map's iteration order, then the log text closes the dump
        // without a trailing CRLF.
        for(Map.Entry<Integer, Float> entry : errors.entrySet()){
            builder.append("errcode:").append(entry.getKey()).append("--")
                    .append("percent:").append(entry.getValue()).append("\r\n");
        }

        builder.append("log:").append(getLog());

        return builder.toString();
    }
}
