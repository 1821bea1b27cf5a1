package com.nordaren.core.cloud;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.format.Time;

import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmAllConfigInfo;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.util.FirmwareVersions;
import com.nordaren.core.util.JpgLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

/**
 * Part of the camera cloud stand-in (see XmCloud): one camera as its seed entry describes it,
 * over the seed's camera defaults. It keeps its settings (set is what the next get returns), makes
 * its recordings (one every few minutes over the last days), keeps its alarms and takes the
 * picture of an alarm when it is fetched, locked with the camera's picture password if it has one.
 */
class XmCamera {

    /** An alarm the camera raised at the instant beginSec; deliveredTo holds the accounts it was pushed to. */
    static class Alarm {
        final long beginSec;
        final int type;
        final boolean picture;
        final Set<Integer> deliveredTo = new HashSet<>();

        Alarm(long beginSec, int type, boolean picture) {
            this.beginSec = beginSec;
            this.type = type;
            this.picture = picture;
        }
    }

    private static final int ALARM_SECONDS = 10;

    final JSONObject json;
    final int id;
    final List<Alarm> alarms = new ArrayList<>();
    private final XmAllConfigInfo config = new XmAllConfigInfo();
    private int[] ledValues;
    private String apPsw;
    private final String picturePsw;
    private final int[] record;

    XmCamera(JSONObject json, JSONObject defaults, long nowSec) throws JSONException {
        this.json = json;
        JSONObject settings = new JSONObject(defaults.toString());
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            settings.put(key, json.get(key));
        }
        id = json.getInt("cameraId");
        config.setLedMode(settings.getInt("ledMode"));
        ledValues = ints(settings.getJSONArray("ledValues"), 6);
        config.setBrightness(ledValues[0]);
        config.setInstallState(settings.getInt("install"));
        config.setZoneType(settings.getInt("zone"));
        config.setLanguageType(settings.getInt("lang"));
        XmAlarmInfo alarm = new XmAlarmInfo(settings.getInt("alarmState"));
        alarm.setMode(ints(settings.getJSONArray("alarmMode"), 16));
        alarm.setReserve1(ints(settings.getJSONArray("reserve1"), 4));
        config.setAlarmSwitch(alarm);
        config.setMotionParam(new XmMotionParam(ints(settings.getJSONArray("region"), 5), ints(settings.getJSONArray("panoranic"), 4)));
        XmWifi wifi = new XmWifi();
        wifi.setVersion(json.getString("firmware"));
        config.setWifi(wifi);
        List<XmTFCard> cards = new ArrayList<>();
        for (int i = 0; i < settings.getInt("tfCards"); i++) {
            cards.add(new XmTFCard());
        }
        config.setTfCard(cards);
        apPsw = settings.getString("apPsw");
        picturePsw = settings.has("picturePsw") ? settings.getString("picturePsw") : null;
        record = ints(settings.getJSONArray("record"), 3);
        JSONArray seeded = settings.optJSONArray("alarms");
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            JSONObject entry = seeded.getJSONObject(i);
            alarms.add(new Alarm(nowSec - entry.getInt("minutesAgo") * 60L, entry.getInt("type"), entry.optBoolean("picture", true)));
        }
    }

    private static int[] ints(JSONArray array, int length) throws JSONException {
        int[] values = new int[length];
        for (int i = 0; i < array.length() && i < length; i++) {
            values[i] = array.getInt(i);
        }
        return values;
    }

    private static int[] copy(int[] values) {
        return values == null ? null : values.clone();
    }

    int owner() {
        return json.optInt("owner");
    }

    boolean isSharedWith(int userId) {
        JSONArray ids = json.optJSONArray("sharedWith");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optInt(i) == userId) {
                return true;
            }
        }
        return false;
    }

    boolean isOnline() {
        return json.optBoolean("online");
    }

    boolean hasCard() {
        return !config.getTfCard().isEmpty();
    }

    XmLedBright lmParam() {
        int[] values = ledValues.clone();
        values[0] = config.getBrightness();
        return new XmLedBright(config.getLedMode(), values[0], values);
    }

    void setLmParam(XmLedBright ledBright) {
        config.setLedMode(ledBright.getMode());
        if (ledBright.getValues() != null) {
            ledValues = Arrays.copyOf(ledBright.getValues(), 6);
            config.setBrightness(ledValues[0]);
        }
    }

    XmLedBright brightness() {
        return new XmLedBright(config.getLedMode(), config.getBrightness(), null);
    }

    void setBrightness(int brightness) {
        config.setBrightness(brightness);
    }

    void setBrightnessMode(int mode) {
        config.setLedMode(mode);
    }

    XmAllConfigInfo config() {
        return config;
    }

    void setApPsw(String psw) {
        apPsw = psw;
    }

    private static XmAlarmInfo copy(XmAlarmInfo in) {
        XmAlarmInfo info = new XmAlarmInfo(in.getState());
        info.setMode(copy(in.getMode()));
        info.setReserve1(copy(in.getReserve1()));
        return info;
    }

    /** Both alarm switch calls share one state; XmAllConfigInfo.setAlarmSwitch merges a set in. */
    XmAlarmInfo alarmSwitch() {
        return copy(config.getAlarmSwitch());
    }

    void setAlarmSwitch(XmAlarmInfo in) {
        config.setAlarmSwitch(copy(in));
    }

    /** Firmware that reads the mode array alarms on its normal, PIR or fire entry; older on its state. */
    boolean alarmOn() {
        XmAlarmInfo info = config.getAlarmSwitch();
        if (FirmwareVersions.isSupported(3, config.getWifi().getVersion())) {
            int[] mode = info.getMode();
            return mode[0] != 0 || mode[1] != 0 || mode[3] != 0;
        }
        return info.getState() != 0;
    }

    XmMotionParam motionParam() {
        XmMotionParam stored = config.getMotionParam();
        return new XmMotionParam(copy(stored.getRegion()), copy(stored.getPanoranic()));
    }

    void setMotionParam(XmMotionParam param) {
        config.setMotionParam(new XmMotionParam(copy(param.getRegion()), copy(param.getPanoranic())));
    }

    private static Time time(long millis) {
        Time time = new Time();
        time.set(millis);
        return time;
    }

    /**
     * The recordings overlapping from..to: one of record[1] minutes every record[0] minutes, over
     * the last record[2] days, each finished before now.
     */
    List<XmRemoteFile> recordings(long fromMs, long toMs, long nowMs) {
        long every = record[0] * 60000L;
        long length = record[1] * 60000L;
        List<XmRemoteFile> files = new ArrayList<>();
        for (long t = (nowMs - record[2] * 86400000L) / every * every; t + length <= nowMs; t += every) {
            if (t < toMs && t + length > fromMs) {
                XmRemoteFile file = new XmRemoteFile();
                file.setFileName("rec_" + id + "_" + t / 1000 + ".mp4");
                file.setFileSize((int) (length / 1000) * 32 * 1024);
                file.setStartTime(time(t));
                file.setEndTime(time(t + length));
                files.add(file);
            }
        }
        return files;
    }

    boolean hasRecording(XmRemoteFile file, long nowMs) {
        for (XmRemoteFile own : recordings(file.getStartTime().toMillis(false), file.getEndTime().toMillis(false), nowMs)) {
            if (own.getFileName().equals(file.getFileName())) {
                return true;
            }
        }
        return false;
    }

    /** The bytes of the recording by that name, made from its name and size; null when there is none. */
    byte[] recording(String fileName, long nowMs) {
        for (XmRemoteFile file : recordings(0, nowMs, nowMs)) {
            if (file.getFileName().equals(fileName)) {
                byte[] bytes = new byte[file.getFileSize()];
                new Random(fileName.hashCode()).nextBytes(bytes);
                return bytes;
            }
        }
        return null;
    }

    /** An alarm's time as the camera writes it: its wall-clock seconds in the phone's zone. */
    private static long local(long sec) {
        return sec + TimeZone.getDefault().getOffset(sec * 1000L) / 1000;
    }

    /** The alarm that began at that wall-clock second. */
    Alarm alarmAt(long beginSec) {
        for (Alarm alarm : alarms) {
            if (local(alarm.beginSec) == beginSec) {
                return alarm;
            }
        }
        return null;
    }

    XmAlarm toXmAlarm(Alarm alarm, int recordId, int userId) {
        XmAlarm xmAlarm = new XmAlarm();
        xmAlarm.setmAlarmCode(alarm.type);
        xmAlarm.setmAlarmType(alarm.type);
        xmAlarm.setmBeginTime(local(alarm.beginSec));
        xmAlarm.setmEndTime(local(alarm.beginSec + ALARM_SECONDS));
        xmAlarm.setmCameraId(id);
        xmAlarm.setmDeviceId(id);
        xmAlarm.setmCcid(json.optString("uuid"));
        xmAlarm.setmClientId(userId);
        xmAlarm.setmRecordId(recordId);
        xmAlarm.setmTfState(hasCard() ? 1 : 0);
        return xmAlarm;
    }

    /** What the camera shows when it plays: a plain frame in its own colour, darker from a recording. */
    Bitmap frame(boolean recording) {
        Bitmap frame = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.HSVToColor(new float[]{id * 47 % 360, 0.6f, recording ? 0.5f : 0.9f}));
        return frame;
    }

    /** The picture the camera took for the alarm: a small JPEG in a colour of its own. */
    byte[] picture(Alarm alarm) {
        Bitmap bitmap = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.HSVToColor(new float[]{(id * 47 + alarm.beginSec / 60) % 360, 0.5f, 0.8f}));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        byte[] jpg = out.toByteArray();
        return picturePsw == null ? jpg : JpgLock.lock(jpg, JpgLock.KIND_SECURITY, picturePsw);
    }
}
