/*
 * Records one playback session of a recorded file: the inherited identity, timing and frame fields
 * plus the file name, length and play position. parse rebuilds a record from the JSON that toJson
 * writes, using the same keys, so a record can be stored as text and restored. applyParams adds
 * the three file keys on top of the superclass keys, and toString gives a line-per-field CRLF text
 * for logs. Readiness is decided by checkValid.
 */
package com.xm.logger_lib.stats;

import com.nordaren.utils.TimeUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.xm.logger_lib.KeyValue;

public class PlaybackStats extends StatsRecord {
    private String fileName = "";
    private long fileLength;
    /**
     * Holds -1 after a playpos value that does not parse, since applyParams sets -1 before
     * parsing.
     */
    private int playPos;

    /**
     * Returns null, after printing the stack trace, when jsonData is not a JSON object or any read
     * throws. Missing keys fall back to the opt defaults of empty string, 0 or false.
     */
    public static PlaybackStats parse(String jsonData){
        PlaybackStats stats = null;
        try {
            JSONObject object = new JSONObject(jsonData);
            stats = new PlaybackStats();
            stats.devWare = object.optString("devWare");
            stats.countryCode = object.optString("countryCode");
            stats.userId = object.optInt("userid");
            stats.username = object.optString("username");
            stats.cameraId = object.optInt("cameraId");
            stats.mac = object.optString("mac");
            stats.name = object.optString("name");
            // JSON keys differ from field names here (filename, filelen, playpos), and they must
            // stay in step with toJson or the restored value comes back as the default.
            stats.fileName = object.optString("filename");
            stats.fileLength = object.optLong("filelen");
            stats.playPos = object.optInt("playpos");

            // Stored under beginStartTime, not startTime, matching the key toJson writes.
            stats.startTime = object.optLong("beginStartTime");
            stats.startSucTime = object.optLong("startSucTime");
            stats.startUseTime = object.optLong("startUseTime");
            stats.firstIFrameUseTime = object.optLong("firstIFrameUseTime");
            stats.decodeSucTime = object.optLong("decodeSucTime");
            stats.drawSucTime = object.optLong("drawSucTime");
            stats.endStartTime = object.optLong("endStartTime");
            stats.endSucTime = object.optLong("endSucTime");

            stats.iFrameCount = object.optInt("iFrameCount");
            stats.pFrameCount = object.optInt("pFrameCount");
            stats.totalPlayTime =  object.optLong("totalPlayTime");

            // Each errs item gives an errcode and a percent. Items that are not objects are
            // skipped, and a repeated errcode replaces the earlier entry in the map.
            JSONArray errors = object.optJSONArray("errs");
            if (errors != null) {
                for (int i = 0; i < errors.length(); i++) {
                    JSONObject item = errors.optJSONObject(i);
                    if (item != null) {
                        // getDouble throws when percent is absent or not a number. The outer catch
                        // then makes the whole parse return null rather than dropping just this
                        // item.
                        stats.errors.put(item.optInt("errcode"), (float) item.getDouble("percent"));
                    }
                }
            }
            stats.exception = object.optBoolean("exception");
            stats.log.append(object.optString("log"));

            stats.outOfTimeAction = object.optBoolean("isOutofTimeAction");
        } catch (Exception e) {
            e.printStackTrace();
            stats = null;
        }
        return stats;
    }

    @Override
    public JSONObject toJson(){
        // Fields are written under the keys parse reads back. If a put throws, the stack trace is
        // printed and the returned object holds only the keys written before it.
        JSONObject object = new JSONObject();
        try {
            object.put("devWare", devWare);
            object.put("countryCode", countryCode);
            object.put("username", username);
            object.put("userid", userId);
            object.put("cameraId", cameraId);
            object.put("mac", mac);
            object.put("name", name);
            object.put("filename", fileName);
            object.put("filelen", fileLength);
            object.put("playpos", playPos);

            object.put("beginStartTime", startTime);
            object.put("startSucTime", startSucTime);
            object.put("startUseTime", startUseTime);

            object.put("errs", errsToJson());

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

            // Keys are compared lowercased, so FileName and filename match; keys other than these
            // three are left to the superclass.
            if(keyValue.key.toLowerCase().equals("filename")){
                fileName = keyValue.value;
            }else if(keyValue.key.toLowerCase().equals("playpos")){
                // Reset before parsing so a value that fails, such as "12s", leaves -1 rather than
                // the previous position.
                playPos = -1;
                try{
                    playPos = Integer.parseInt(keyValue.value);
                }catch (Exception e){
                    // ignore
                }
            }else if(keyValue.key.toLowerCase().equals("filelen")){
                // A value that does not parse, such as "abc", leaves -1.
                fileLength = -1;
                try{
                    fileLength = Long.parseLong(keyValue.value);
                }catch (Exception e){
                    // ignore
                }
            }
        }
    }

    @Override
    public boolean finish(boolean isTimeOut, KeyValue... keyValues) {
        // Always returns true, ignoring the superclass result.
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

        // One field per CRLF-terminated line. The two start stamps show both the formatted time
        // and the raw milliseconds, the later stamps show only the formatted time, and durations
        // are raw milliseconds.
        builder.append("playback action cameraid:").append(cameraId).append("\r\n")
                .append("mac:").append(mac).append("\r\n")
                .append("name:").append(name).append("\r\n")
                .append("filename:").append(fileName).append("\r\n")
                .append("filelen:").append(fileLength).append("\r\n")
                .append("playpos:").append(playPos).append("\r\n")

                .append("beginStartTime:").append(TimeUtils.formatTime(startTime)).append(" ").append(startTime).append("\r\n")
                .append("startSucTime:").append(TimeUtils.formatTime(startSucTime)).append(" ").append(startSucTime).append("\r\n")
                .append("startUseTime:").append(startUseTime).append("\r\n")
                .append("firstIFrameUseTime:").append(firstIFrameUseTime).append("\r\n")
                .append("decodeSucTime:").append(TimeUtils.formatTime(decodeSucTime)).append("\r\n")
                .append("drawSucTime:").append(TimeUtils.formatTime(drawSucTime)).append("\r\n")
                .append("endStartTime:").append(TimeUtils.formatTime(endStartTime)).append("\r\n")
                .append("endSucTime:").append(TimeUtils.formatTime(endSucTime)).append("\r\n")
                .append("iFrameCount:").append(iFrameCount).append("\r\n")
                .append("pFrameCount:").append(pFrameCount).append("\r\n")
                .append("totalPlayTime:").append(totalPlayTime).append("\r\n")
                .append("errtimes: ").append(errTimes).append("\r\n");

        // One line per error code with its percent, in the map's iteration order, followed by the
        // log as the final line with no trailing CRLF.
        for(Map.Entry<Integer, Float> entry : errors.entrySet()){
            builder.append("errcode:").append(entry.getKey()).append("--")
                    .append("percent:").append(entry.getValue()).append("\r\n");
        }

        builder.append("log:").append(getLog());

        return builder.toString();
    }

    public String getFileName() {
        return fileName;
    }

    public int getPlayPos() {
        return playPos;
    }
}
