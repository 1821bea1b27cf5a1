/*
 * Accumulates timing and frame statistics for one play session from key-value events. startPlay
 * stamps the start time. applyParams reads identity fields and event keys such as playsuc,
 * stopsuc, decodesuc and drawsuc, stamping the clock as each arrives. finish then recomputes the
 * total play time from the start stamp. All stamps are epoch milliseconds from
 * System.currentTimeMillis, and each duration is a difference of two stamps.
 */
package com.xm.logger_lib.stats;

import com.xm.logger_lib.KeyValue;

public class PlayStats extends StatsBase {
    protected String username = "";
    protected int userId;
    protected int cameraId;
    protected String countryCode = "";
    protected String mac = "";

    protected long startTime;
    protected long startSucTime;
    protected long startUseTime;
    protected long endStartTime;
    protected long endSucTime;
    protected String name = "";
    protected long firstIFrameUseTime;
    /**
     * Zero means not yet seen. decodesuc and drawsuc stamp only while their field is still zero,
     * so a repeated event keeps the first time.
     */
    protected long decodeSucTime = 0;
    protected long drawSucTime = 0;

    protected long totalPlayTime;

    protected int pFrameCount;
    protected int iFrameCount;

    /**
     * Starts true and is cleared by any drawsuc; nothing here sets it back to true.
     */
    private boolean waitingForDraw = true;

    @Override
    protected void applyParams(KeyValue... keyValues) {
        super.applyParams(keyValues);
        // Keys are lowercased before matching, so UserId and userid hit the same case. Unknown
        // keys are ignored, and a key repeated in one call is applied in order, so the last value
        // wins.
        for (KeyValue keyValue : keyValues) {
            switch (keyValue.key.toLowerCase()) {
                case "username":
                    username = keyValue.value;
                    break;
                case "countrycode":
                    countryCode = keyValue.value;
                    break;
                case "userid":
                    // A value that will not parse as an int, including null, leaves userId at 0
                    // instead of throwing.
                    try {
                        userId = Integer.valueOf(keyValue.value);
                    } catch (Exception e) {
                        userId = 0;
                    }
                    break;
                case "cameraid":
                    try {
                        cameraId = Integer.valueOf(keyValue.value);
                    } catch (Exception e) {
                        cameraId = 0;
                    }
                    break;
                case "mac":
                    mac = keyValue.value;
                    break;
                case "playsuc":
                    // Relies on startPlay having set startTime first: a start at 1000 and playsuc
                    // at 1350 give startUseTime 350. Without startPlay, startTime is 0 and the
                    // result is the full clock value.
                    startSucTime = System.currentTimeMillis();
                    startUseTime = startSucTime - startTime;
                    break;
                case "playstop":
                    endStartTime = System.currentTimeMillis();
                    break;
                case "stopsuc":
                    endSucTime = System.currentTimeMillis();
                    // Measured from startSucTime; finish later overwrites totalPlayTime with the
                    // time since startTime.
                    totalPlayTime = endSucTime - startSucTime;
                    break;
                case "decodesuc":
                    if(decodeSucTime == 0){
                        decodeSucTime = System.currentTimeMillis();
                    }
                    break;
                case "drawsuc":
                    if (drawSucTime == 0) {
                        drawSucTime = System.currentTimeMillis();
                    }
                    waitingForDraw = false;
                    break;
                case "name":
                    name = keyValue.value;
                    break;
                case "iframecount":
                    // Only the key counts here; the value is ignored and each event adds one.
                    iFrameCount++;
                    if (iFrameCount == 1) {
                        // 第一个I帧时间
                        firstIFrameUseTime = System.currentTimeMillis() - startSucTime;
                    }
                    break;
                case "pframecount":
                    pFrameCount++;
                    break;
            }
        }
    }

    @Override
    public boolean finish(boolean isTimeOut, KeyValue... keyValues) {
        super.finish(isTimeOut, keyValues);

        // Overwrites any stopsuc figure, so the stored total runs from startPlay to finish: a
        // start at 1000 and finish at 9000 give 8000. The return is true whatever super.finish
        // returned.
        totalPlayTime = System.currentTimeMillis() - startTime;

        return true;
    }

    @Override
    public void startPlay(KeyValue... values) {
        super.startPlay(values);

        // Stamped after the superclass start work, so the playsuc duration counts from this
        // moment.
        startTime = System.currentTimeMillis();
    }

    public String getCountryCode() {
        return countryCode;
    }


    public int getUserId() {
        return userId;
    }

    public int getCameraId() {
        return cameraId;
    }

    public String getMac() {
        return mac;
    }

    @Override
    public boolean isWaitingForDraw() {
        return waitingForDraw;
    }

    public int getIFrameCount() {
        return iFrameCount;
    }

    public int getPFrameCount() {
        return pFrameCount;
    }

    public long getFirstIFrameUseTime() {
        return firstIFrameUseTime;
    }

    public long getTotalPlayTime() {
        return totalPlayTime;
    }

    public long getStartSucTime() {
        return startSucTime;
    }

    public long getStartUseTime() {
        return startUseTime;
    }
}
