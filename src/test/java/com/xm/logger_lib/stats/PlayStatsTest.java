/*
 * Checks PlaybackStats and RealPlayStats, which collect a play session from KeyValue pairs through
 * startPlay, applyParams, stopPlay and finish. The finished session must turn into JSON that
 * parses back to the same JSON string and the same field values. Bad input must give defaults, or
 * null from parse, rather than an exception. kv() only shortens KeyValue construction.
 */
package com.xm.logger_lib.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xm.logger_lib.KeyValue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayStatsTest {

    private static KeyValue kv(String key, String value) {
        return new KeyValue(key, value);
    }

    @Test
    public void playbackSessionSurvivesJsonRoundTrip() throws Exception {
        PlaybackStats stats = new PlaybackStats();
        // filelen 5000000000 is beyond the int maximum of 2147483647, so the JSON must keep it as
        // a long, as checked below.
        stats.startPlay(kv("UserId", "42"), kv("cameraId", "7"), kv("mac", "AA:BB"),
                kv("fileName", "rec_01.h264"), kv("filelen", "5000000000"), kv("playpos", "30"));
        // These keys carry empty values; getIFrameCount() of 1 below shows that an empty value
        // counts as one occurrence.
        stats.applyParams(kv("playsuc", ""), kv("iframecount", ""), kv("pframecount", ""),
                kv("decodesuc", ""), kv("drawsuc", ""), kv("errcode", "-11"), kv("log", "#seek"));
        stats.stopPlay(kv("playstop", ""), kv("stopsuc", ""));
        stats.finish(false);

        assertTrue(stats.isReady());
        // isWaitingForDraw is false here, where drawsuc was applied, and true in the last test,
        // which applies none.
        assertFalse(stats.isWaitingForDraw());
        String json = stats.toJson().toString();
        PlaybackStats back = PlaybackStats.parse(json);

        // Comparing the whole strings requires parse to restore every field, and toJson to write
        // the fields in the same order both times.
        assertEquals(json, back.toJson().toString());
        assertEquals(5000000000L, new JSONObject(json).getLong("filelen"));
        assertEquals(stats.getStartSucTime(), back.getStartSucTime());
        assertEquals("rec_01.h264", back.getFileName());
        assertEquals(30, back.getPlayPos());
        assertEquals(1, back.getIFrameCount());
        assertEquals("#seek", back.getLog());
    }

    @Test
    public void realPlaySessionSurvivesJsonRoundTrip() {
        RealPlayStats stats = new RealPlayStats();
        stats.startPlay(kv("cameraid", "3"), kv("local", "TRUE"), kv("devware", "V3.06"));
        // The repeated errcode entries (5 twice, then 9) must survive the round trip, however they
        // are grouped.
        stats.applyParams(kv("playsuc", ""), kv("errcode", "5"), kv("errcode", "5"), kv("errcode", "9"));
        stats.finish(true, kv("stopsuc", ""));

        String json = stats.toJson().toString();
        RealPlayStats back = RealPlayStats.parse(json);

        assertEquals(json, back.toJson().toString());
        assertEquals(3, back.getCameraId());
        // The upper-case "TRUE" given for local is expected to come out as a JSON true.
        assertTrue(json.contains("\"isPlayInLocal\":true"));
        // The true passed to finish is expected to appear as isOutofTimeAction.
        assertTrue(json.contains("\"isOutofTimeAction\":true"));
    }

    @Test
    public void keyValueEdgesAndParseFailures() {
        PlaybackStats stats = new PlaybackStats();
        // unparseable numbers: ids fall to 0, play position to -1
        stats.startPlay(kv("userid", "x"), kv("playpos", "x"), kv("unknown", "1"));
        assertEquals(0, stats.getUserId());
        assertEquals(-1, stats.getPlayPos());
        // no camera: not worth keeping
        assertFalse(stats.isReady());
        assertTrue(stats.isWaitingForDraw());

        // Text that is not JSON gives null rather than an exception.
        assertNull(RealPlayStats.parse("not json"));
        // playback needs a percent on each error entry
        assertNull(PlaybackStats.parse("{\"errs\":[{\"errcode\":1}]}"));
    }
}
