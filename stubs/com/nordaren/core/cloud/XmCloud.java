package com.nordaren.core.cloud;

import android.os.Handler;
import android.os.Looper;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAppVersion;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRemotePlayOver;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.sys.XmSysEventDistributor;
import com.nordaren.core.sys.XmSysState;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmSysEventDistributor;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmAlarmDownloadListener;
import com.nordaren.core.sysInterface.OnXmDownloadListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.util.CacheKeyUtils;
import com.nordaren.core.view.decoderView.IXmGlView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.WeakHashMap;

/**
 * Stands in for the camera cloud and the cameras (with XmCamera, XmCameraLink and Reply). Plain
 * and in memory: servers by country, accounts with their passwords, and cameras with their owner,
 * shares, online state, firmware, settings, recordings and alarms, seeded from cloud_seed.json
 * next to this class. Each request is answered on the main looper, as a network reply would
 * arrive, from this state and the caller's input; the answer is written into the SDK's state and
 * raised as the SDK's events before the caller's listener hears it.
 *
 * A test or run reaches it as XmCloud.of(XmSystemProvider.getSystem()) to make a camera raise an
 * alarm, drop the manager connection, or see what a camera is playing.
 */
public class XmCloud {

    private static final int ERR_NO_ACCOUNT = 102;
    private static final int ERR_ACCOUNT_EXISTS = 103;
    private static final int ERR_WRONG_PSW = 104;
    private static final int ERR_SHARE_SELF = 416;
    private static final int ERR_SHARE_LIMIT = 417;
    private static final int ERR_NOT_YOURS = 418;
    private static final int ERR_NO_RECORD = 40002;
    private static final int ERR_DEV_OFFLINE = 500001;
    private static final int ERR_WRITE = -1;
    private static final int PART_BYTES = 4 << 20;
    private static final int PART_MS = 100;

    private static final Map<IXmSysEventDistributor, XmCloud> CLOUDS = new WeakHashMap<>();

    /** What a camera is playing: live when file is null, else file from percent of its length. */
    public static class Play {
        public final IXmGlView view;
        public final XmRemoteFile file;
        public final int percent;

        Play(IXmGlView view, XmRemoteFile file, int percent) {
            this.view = view;
            this.file = file;
            this.percent = percent;
        }
    }

    private final XmSysState state;
    private final XmSysEventDistributor events;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final JSONObject data;
    private final Map<Integer, XmCamera> cameras = new LinkedHashMap<>();
    private final Map<Integer, Play> plays = new HashMap<>();
    private final Map<Integer, Runnable> playEnds = new HashMap<>();
    private boolean mgrConnected;
    private int lastMsgId;
    private int nextRecordId;

    public XmCloud(XmSysState state, XmSysEventDistributor events) {
        this.state = state;
        this.events = events;
        try (InputStream in = XmCloud.class.getResourceAsStream("cloud_seed.json")) {
            data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            long nowSec = System.currentTimeMillis() / 1000;
            JSONArray seeded = data.getJSONArray("cameras");
            for (int i = 0; i < seeded.length(); i++) {
                XmCamera camera = new XmCamera(seeded.getJSONObject(i), data.getJSONObject("cameraDefaults"), nowSec);
                cameras.put(camera.id, camera);
            }
            nextRecordId = data.getInt("firstRecordId");
        } catch (Exception e) {
            throw new IllegalStateException("cloud_seed.json", e);
        }
        synchronized (CLOUDS) {
            CLOUDS.put(events, this);
        }
    }

    /** The stand-in behind an SDK object. */
    public static XmCloud of(IXmSystem system) {
        synchronized (CLOUDS) {
            return CLOUDS.get(system.xmGetSysEventDistributor());
        }
    }

    int nextMsgId() {
        return ++lastMsgId;
    }

    XmErrInfo error(int msgId, int errCode) {
        state.errInfo = new XmErrInfo(msgId, errCode);
        return state.errInfo;
    }

    void post(Reply reply) {
        mainHandler.post(reply);
    }

    XmCamera camera(int cameraId) {
        return cameras.get(cameraId);
    }

    private String serverOf(String countryCode) throws JSONException {
        JSONObject servers = data.getJSONObject("servers");
        return servers.optString(countryCode, servers.getString("*"));
    }

    private JSONObject findAccount(String key, String flag) throws JSONException {
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (flag != null ? account.optBoolean(flag)
                    : CacheKeyUtils.normalizeKey(account.getString("username")).equals(key)) {
                return account;
            }
        }
        return null;
    }

    private String usernameOf(int userId) throws JSONException {
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getInt("userId") == userId) {
                return accounts.getJSONObject(i).getString("username");
            }
        }
        return "";
    }

    /** 0 when the current account sees the camera (owner: owns it), else the errCode. */
    private int reach(int cameraId, boolean owner) {
        XmAccount account = state.account;
        if (account == null) {
            return ERR_NO_ACCOUNT;
        }
        XmCamera camera = cameras.get(cameraId);
        if (camera == null || camera.owner() != account.getmUserId()
                && (owner || !camera.isSharedWith(account.getmUserId()))) {
            return ERR_NOT_YOURS;
        }
        return 0;
    }

    /** As reach, for a request the camera itself answers: it must be online. */
    int reachCamera(int cameraId, boolean owner) {
        int err = reach(cameraId, owner);
        return err == 0 && !cameras.get(cameraId).isOnline() ? ERR_DEV_OFFLINE : err;
    }

    /** The account's own cameras, and those shared with it named "name@owner". */
    private List<XmDevice> devicesOf(XmAccount account) throws JSONException {
        List<XmDevice> devices = new ArrayList<>();
        for (XmCamera camera : cameras.values()) {
            JSONObject json = camera.json;
            String name = json.getString("name");
            int ownerType;
            if (camera.owner() == account.getmUserId()) {
                ownerType = account.isDemo() ? XmDevice.Demo : account.isLocal() ? XmDevice.LanDev : XmDevice.Owner;
            } else if (camera.isSharedWith(account.getmUserId())) {
                ownerType = XmDevice.Share;
                name = name + "@" + CacheKeyUtils.normalizeKey(usernameOf(camera.owner()));
            } else {
                continue;
            }
            XmDevice device = new XmDevice(camera.id, json.getString("uuid"), name,
                    json.optString("devPara"), 0, camera.isOnline() ? 1 : 0);
            device.setmOwnerType(ownerType);
            device.setmDevType(json.optInt("devType"));
            device.setmServerCode(json.optString("serverCode"));
            devices.add(device);
        }
        return devices;
    }

    private void setMgrConnected(boolean connected) {
        if (mgrConnected != connected) {
            mgrConnected = connected;
            events.dispatchMgrConnectStateChange(connected);
        }
    }

    /**
     * Alarms travel over the manager connection: each alarm of a camera the account sees reaches
     * it once, with a record id of its own.
     */
    private void deliverAlarms() {
        XmAccount account = state.account;
        if (account == null || !mgrConnected) {
            return;
        }
        for (XmCamera camera : cameras.values()) {
            if (reach(camera.id, false) != 0) {
                continue;
            }
            for (XmCamera.Alarm alarm : camera.alarms) {
                if (alarm.deliveredTo.add(account.getmUserId())) {
                    events.dispatchAlarm(camera.toXmAlarm(alarm, nextRecordId++, account.getmUserId()));
                }
            }
        }
    }

    private void signIn(JSONObject entry, OnXmListener<XmAccount> listener) throws JSONException {
        XmAccount account = new XmAccount(entry.getInt("userId"), entry.getString("username"),
                entry.optBoolean("demo"), entry.optBoolean("local"));
        state.devices = devicesOf(account);
        state.account = account;
        setMgrConnected(!account.isLocal());
        events.dispatchLogined(account.getmUsername(), String.valueOf(account.getmUserId()));
        listener.onSuc(account);
        deliverAlarms();
    }

    public void init(final String serverCode, final String countryCode, final OnXmSimpleListener listener) {
        post(new Reply(this) {
            @Override
            void answer() throws JSONException {
                state.countryCode = countryCode;
                state.serverCode = serverCode.isEmpty() ? serverOf(countryCode) : serverCode;
                state.inited = true;
                events.dispatchInited();
                listener.onSuc();
            }
        });
    }

    public void parseCountryCode(final String countryCode, final OnXmListener<String> listener) {
        post(new Reply(this) {
            @Override
            void answer() throws JSONException {
                listener.onSuc(serverOf(countryCode));
            }
        });
    }

    public void relocate(final String countryCode, final OnXmListener<String> listener) {
        post(new Reply(this) {
            @Override
            void answer() throws JSONException {
                state.countryCode = countryCode;
                state.serverCode = serverOf(countryCode);
                listener.onSuc(state.serverCode);
            }
        });
    }

    public void login(final String key, final String password, final OnXmListener<XmAccount> listener) {
        post(new Reply(this) {
            @Override
            void answer() throws JSONException {
                JSONObject entry = findAccount(key, null);
                if (entry == null) {
                    listener.onErr(error(ERR_NO_ACCOUNT));
                } else if (!password.equals(entry.optString("password", null))) {
                    listener.onErr(error(ERR_WRONG_PSW));
                } else {
                    signIn(entry, listener);
                }
            }
        });
    }

    public void loginDemo(final OnXmListener<XmAccount> listener) {
        post(new Reply(this) {
            @Override
            void answer() throws JSONException {
                signIn(findAccount(null, "demo"), listener);
            }
        });
    }

    public void loginLocal(final OnXmListener<XmAccount> listener) {
        post(new Reply(this) {
            @Override
            void answer() throws JSONException {
                signIn(findAccount(null, "local"), listener);
            }
        });
    }

    public void logout(final OnXmSimpleListener listener) {
        post(new Reply(this) {
            @Override
            void answer() {
                XmAccount account = state.account;
                if (account == null) {
                    listener.onErr(error(ERR_NO_ACCOUNT));
                    return;
                }
                state.account = null;
                state.devices = new ArrayList<>();
                for (Integer cameraId : new ArrayList<>(plays.keySet())) {
                    stopPlay(cameraId);
                }
                setMgrConnected(false);
                events.dispatchLogouted(account.getmUsername(), String.valueOf(account.getmUserId()));
                listener.onSuc();
            }
        });
    }

    public void modifyPsw(final String oldPsw, final String newPsw, final OnXmSimpleListener listener) {
        post(new Reply(this) {
            @Override
            void answer() throws JSONException {
                XmAccount account = state.account;
                JSONObject entry = account == null ? null
                        : findAccount(CacheKeyUtils.normalizeKey(account.getmUsername()), null);
                if (entry == null) {
                    listener.onErr(error(ERR_NO_ACCOUNT));
                } else if (!oldPsw.equals(entry.optString("password", null))) {
                    listener.onErr(error(ERR_WRONG_PSW));
                } else {
                    entry.put("password", newPsw);
                    events.dispatchPswModify(account.getmUsername());
                    listener.onSuc();
                }
            }
        });
    }

    /** A new account gets the next user id after the highest one. */
    public void register(final String key, final String password, final OnXmSimpleListener listener) {
        post(new Reply(this) {
            @Override
            void answer() throws JSONException {
                if (findAccount(key, null) != null) {
                    listener.onErr(error(ERR_ACCOUNT_EXISTS));
                    return;
                }
                JSONArray accounts = data.getJSONArray("accounts");
                int userId = 0;
                for (int i = 0; i < accounts.length(); i++) {
                    userId = Math.max(userId, accounts.getJSONObject(i).getInt("userId"));
                }
                accounts.put(new JSONObject().put("userId", userId + 1).put("username", key).put("password", password));
                listener.onSuc();
            }
        });
    }

    public void resetPsw(final String key, final String newPassword, final OnXmSimpleListener listener) {
        post(new Reply(this) {
            @Override
            void answer() throws JSONException {
                JSONObject entry = findAccount(key, null);
                if (entry == null) {
                    listener.onErr(error(ERR_NO_ACCOUNT));
                } else {
                    entry.put("password", newPassword);
                    listener.onSuc();
                }
            }
        });
    }

    /** Restores the manager connection; alarms that waited for it arrive then. */
    public void mgrSignin(final OnXmSimpleListener listener) {
        post(new Reply(this) {
            @Override
            void answer() {
                XmAccount account = state.account;
                if (account == null || account.isLocal()) {
                    listener.onErr(error(ERR_NO_ACCOUNT));
                } else {
                    setMgrConnected(true);
                    listener.onSuc();
                    deliverAlarms();
                }
            }
        });
    }

    public boolean isMgrConnected() {
        return mgrConnected;
    }

    public void getAppVersion(final OnXmListener<XmAppVersion> listener) {
        post(new Reply(this) {
            @Override
            void answer() throws JSONException {
                listener.onSuc(new XmAppVersion(data.getString("appVersion")));
            }
        });
    }

    public void getDeviceList(final OnXmListener<List<XmDevice>> listener) {
        post(new Reply(this) {
            @Override
            void answer() throws JSONException {
                XmAccount account = state.account;
                if (account == null) {
                    listener.onErr(error(ERR_NO_ACCOUNT));
                    return;
                }
                state.devices = devicesOf(account);
                listener.onSuc(new ArrayList<>(state.devices));
            }
        });
    }

    /** An owner deletes the camera itself; an account it is shared with drops its share. */
    public void deleteDevice(final int cameraId, final OnXmSimpleListener listener) {
        post(new Reply(this) {
            @Override
            void answer() throws JSONException {
                int err = reach(cameraId, false);
                if (err != 0) {
                    listener.onErr(error(err));
                    return;
                }
                XmAccount account = state.account;
                XmCamera camera = cameras.get(cameraId);
                if (camera.owner() == account.getmUserId()) {
                    stopPlay(cameraId);
                    cameras.remove(cameraId);
                } else {
                    unshare(camera, account.getmUserId());
                }
                state.devices = devicesOf(account);
                events.dispatchDeviceDeleted(cameraId);
                listener.onSuc();
            }
        });
    }

    public IXmInfoManager infoManager(int cameraId) {
        return new XmCameraLink(this, cameraId);
    }

    public void getSharedUsers(final int cameraId, final OnXmListener<List<XmSharedUserInfo>> listener) {
        post(new Reply(this) {
            @Override
            void answer() throws JSONException {
                int err = reach(cameraId, true);
                if (err != 0) {
                    listener.onErr(error(err));
                    return;
                }
                List<XmSharedUserInfo> users = new ArrayList<>();
                JSONArray ids = cameras.get(cameraId).json.optJSONArray("sharedWith");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    users.add(new XmSharedUserInfo(ids.getInt(i), usernameOf(ids.getInt(i))));
                }
                listener.onSuc(users);
            }
        });
    }

    /** Sharing again with an account that has the camera already changes nothing. */
    public void shareDevice(final int cameraId, final String uuid, final String key, final OnXmListener<Integer> listener) {
        post(new Reply(this) {
            @Override
            void answer() throws JSONException {
                int err = reach(cameraId, true);
                XmCamera camera = cameras.get(cameraId);
                if (err == 0 && !camera.json.getString("uuid").equals(uuid)) {
                    err = ERR_NOT_YOURS;
                }
                JSONObject target = findAccount(key, null);
                if (err == 0 && target == null) {
                    err = ERR_NO_ACCOUNT;
                }
                if (err != 0) {
                    listener.onErr(error(err));
                    return;
                }
                int userId = target.getInt("userId");
                JSONArray ids = camera.json.optJSONArray("sharedWith");
                if (ids == null) {
                    ids = new JSONArray();
                    camera.json.put("sharedWith", ids);
                }
                if (userId == camera.owner()) {
                    listener.onErr(error(ERR_SHARE_SELF));
                } else if (camera.isSharedWith(userId)) {
                    listener.onSuc(userId);
                } else if (ids.length() >= data.getInt("shareLimit")) {
                    listener.onErr(error(ERR_SHARE_LIMIT));
                } else {
                    ids.put(userId);
                    listener.onSuc(userId);
                }
            }
        });
    }

    private static void unshare(XmCamera camera, int userId) {
        JSONArray ids = camera.json.optJSONArray("sharedWith");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optInt(i) == userId) {
                ids.remove(i);
                return;
            }
        }
    }

    public void deleteShare(final int cameraId, final int userId, final OnXmSimpleListener listener) {
        post(new Reply(this) {
            @Override
            void answer() {
                int err = reach(cameraId, true);
                if (err == 0 && !cameras.get(cameraId).isSharedWith(userId)) {
                    err = ERR_NO_ACCOUNT;
                }
                if (err != 0) {
                    listener.onErr(error(err));
                } else {
                    unshare(cameras.get(cameraId), userId);
                    listener.onSuc();
                }
            }
        });
    }

    public void getRecordings(final int cameraId, final long fromMs, final long toMs, final OnXmListener<List<XmRemoteFile>> listener) {
        post(new Reply(this) {
            @Override
            void answer() {
                int err = reachCamera(cameraId, false);
                if (err == 0 && !cameras.get(cameraId).hasCard()) {
                    err = ERR_NO_RECORD;
                }
                if (err != 0) {
                    listener.onErr(error(err));
                } else {
                    listener.onSuc(cameras.get(cameraId).recordings(fromMs, toMs, System.currentTimeMillis()));
                }
            }
        });
    }

    /** The camera sends the recording in parts, each a moment after the caller asks for it. */
    public void downloadRecording(final int cameraId, final String fileName, final OnXmDownloadListener listener) {
        post(new Reply(this) {
            @Override
            void answer() {
                int err = reachCamera(cameraId, false);
                XmCamera camera = cameras.get(cameraId);
                byte[] bytes = err == 0 && camera.hasCard() ? camera.recording(fileName, System.currentTimeMillis()) : null;
                if (err != 0 || bytes == null) {
                    listener.onErr(error(err != 0 ? err : ERR_NO_RECORD));
                } else {
                    sendPart(bytes, 0, listener);
                }
            }
        });
    }

    private void sendPart(final byte[] bytes, final int from, final OnXmDownloadListener listener) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final int to = Math.min(bytes.length, from + PART_BYTES);
                listener.onData(Arrays.copyOfRange(bytes, from, to), (int) (to * 100L / bytes.length), new Runnable() {
                    @Override
                    public void run() {
                        sendPart(bytes, to, listener);
                    }
                });
            }
        }, PART_MS);
    }

    void downloadAlarmPic(final int cameraId, final String dir, final String fileName, final long beginSec,
                          final OnXmAlarmDownloadListener listener) {
        post(new Reply(this) {
            @Override
            void answer() {
                int err = reachCamera(cameraId, false);
                if (err != 0) {
                    listener.onErr(error(err));
                    return;
                }
                XmCamera camera = cameras.get(cameraId);
                XmCamera.Alarm alarm = camera.alarmAt(beginSec);
                if (!camera.hasCard()) {
                    listener.onTfCardNotExist();
                } else if (alarm == null || !alarm.picture) {
                    listener.onPicNotExist();
                } else {
                    byte[] picture = camera.picture(alarm);
                    File file = new File(dir, fileName + ".jpg");
                    file.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(picture);
                    } catch (IOException e) {
                        listener.onErr(error(ERR_WRITE));
                        return;
                    }
                    listener.onSuccess();
                    events.dispatchAlarmDownStart();
                    // the camera sends the picture in four parts, one every PART_MS
                    for (int part = 1; part <= 4; part++) {
                        final int progress = part * 25;
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                events.dispatchAlarmDownProgress(progress);
                                if (progress == 100) {
                                    events.dispatchAlarmDownSuccess();
                                }
                            }
                        }, part * PART_MS);
                    }
                }
            }
        });
    }

    private void play(int cameraId, Play play, Runnable end, long endsInMs) {
        stopPlay(cameraId);
        plays.put(cameraId, play);
        play.view.showPicture(cameras.get(cameraId).frame(play.file != null));
        if (end != null) {
            playEnds.put(cameraId, end);
            mainHandler.postDelayed(end, endsInMs);
        }
    }

    public void startRealplay(final int cameraId, final IXmGlView view, final OnXmSimpleListener listener) {
        post(new Reply(this) {
            @Override
            void answer() {
                int err = reachCamera(cameraId, false);
                if (err != 0) {
                    listener.onErr(error(err));
                } else {
                    play(cameraId, new Play(view, null, 0), null, 0);
                    listener.onSuc();
                }
            }
        });
    }

    /** The playback-complete event comes when the rest of the recording has played. */
    public void startPlayback(final int cameraId, final IXmGlView view, final XmRemoteFile file, final int percent,
                              final OnXmSimpleListener listener) {
        post(new Reply(this) {
            @Override
            void answer() {
                int err = reachCamera(cameraId, false);
                if (err == 0 && !cameras.get(cameraId).hasRecording(file, System.currentTimeMillis())) {
                    err = ERR_NO_RECORD;
                }
                if (err != 0) {
                    listener.onErr(error(err));
                    return;
                }
                long length = file.getEndTime().toMillis(false) - file.getStartTime().toMillis(false);
                play(cameraId, new Play(view, file, percent), new Runnable() {
                    @Override
                    public void run() {
                        plays.remove(cameraId);
                        playEnds.remove(cameraId);
                        events.dispatchPlaybackComplete(new XmRemotePlayOver(cameraId));
                    }
                }, length * (100 - percent) / 100);
                listener.onSuc();
            }
        });
    }

    public void stopPlay(int cameraId) {
        plays.remove(cameraId);
        Runnable end = playEnds.remove(cameraId);
        if (end != null) {
            mainHandler.removeCallbacks(end);
        }
    }

    /** What the camera is playing, or null. */
    public Play playing(int cameraId) {
        return plays.get(cameraId);
    }

    /**
     * The camera raises an alarm now, with a picture, if it is online and its alarm is on; it
     * reaches the current account at once when the manager connection is up.
     */
    public void raiseAlarm(final int cameraId, final int alarmType) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                XmCamera camera = cameras.get(cameraId);
                if (camera != null && camera.isOnline() && camera.alarmOn()) {
                    camera.alarms.add(new XmCamera.Alarm(System.currentTimeMillis() / 1000, alarmType, true));
                    deliverAlarms();
                }
            }
        });
    }

    /** The manager connection breaks; xmMgrSignin restores it. */
    public void dropMgrConnection() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setMgrConnected(false);
            }
        });
    }
}
