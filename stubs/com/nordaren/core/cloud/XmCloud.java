package com.nordaren.core.cloud;

import android.os.Handler;
import android.os.Looper;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAppVersion;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSysEventDistributor;
import com.nordaren.core.sys.XmSysState;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.util.CacheKeyUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Stands in for the camera cloud and the cameras. Plain and in memory: servers by country,
 * accounts with their passwords, and cameras with their owner, shares, online state and firmware,
 * seeded from cloud_seed.json next to this class. Each request is answered on the main looper,
 * as a network reply would arrive, from this state and the caller's input; the answer is written
 * into the SDK's state and raised as the SDK's events before the caller's listener hears it.
 */
public class XmCloud {

    private static final int ERR_NO_ACCOUNT = 102;
    private static final int ERR_WRONG_PSW = 104;

    private final XmSysState state;
    private final XmSysEventDistributor events;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final JSONObject data;
    private boolean mgrConnected;
    private int lastMsgId;

    /** A request under way; msgId becomes the errId of its error. */
    private abstract class Reply implements Runnable {
        final int msgId = ++lastMsgId;

        XmErrInfo error(int errCode) {
            state.errInfo = new XmErrInfo(msgId, errCode);
            return state.errInfo;
        }

        abstract void answer() throws JSONException;

        @Override
        public void run() {
            try {
                answer();
            } catch (JSONException e) {
                throw new IllegalStateException("cloud_seed.json", e);
            }
        }
    }

    public XmCloud(XmSysState state, XmSysEventDistributor events) {
        this.state = state;
        this.events = events;
        try (InputStream in = XmCloud.class.getResourceAsStream("cloud_seed.json")) {
            data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new IllegalStateException("cloud_seed.json", e);
        }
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

    private static boolean contains(JSONArray ids, int id) throws JSONException {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.getInt(i) == id) {
                return true;
            }
        }
        return false;
    }

    /** The account's own cameras, and those shared with it named "name@owner". */
    private List<XmDevice> devicesOf(XmAccount account) throws JSONException {
        List<XmDevice> devices = new ArrayList<>();
        JSONArray cameras = data.getJSONArray("cameras");
        for (int i = 0; i < cameras.length(); i++) {
            JSONObject camera = cameras.getJSONObject(i);
            int owner = camera.getInt("owner");
            String name = camera.getString("name");
            int ownerType;
            if (owner == account.getmUserId()) {
                ownerType = account.isDemo() ? XmDevice.Demo : account.isLocal() ? XmDevice.LanDev : XmDevice.Owner;
            } else if (contains(camera.optJSONArray("sharedWith"), account.getmUserId())) {
                ownerType = XmDevice.Share;
                name = name + "@" + CacheKeyUtils.normalizeKey(usernameOf(owner));
            } else {
                continue;
            }
            XmDevice device = new XmDevice(camera.getInt("cameraId"), camera.getString("uuid"), name,
                    camera.optString("devPara"), 0, camera.optBoolean("online") ? 1 : 0);
            device.setmOwnerType(ownerType);
            device.setmDevType(camera.optInt("devType"));
            device.setmServerCode(camera.optString("serverCode"));
            devices.add(device);
        }
        return devices;
    }

    private void signIn(JSONObject entry, OnXmListener<XmAccount> listener) throws JSONException {
        XmAccount account = new XmAccount(entry.getInt("userId"), entry.getString("username"),
                entry.optBoolean("demo"), entry.optBoolean("local"));
        state.devices = devicesOf(account);
        state.account = account;
        mgrConnected = !account.isLocal();
        events.dispatchLogined(account.getmUsername(), String.valueOf(account.getmUserId()));
        listener.onSuc(account);
    }

    public void init(final String serverCode, final String countryCode, final OnXmSimpleListener listener) {
        mainHandler.post(new Reply() {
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
        mainHandler.post(new Reply() {
            @Override
            void answer() throws JSONException {
                listener.onSuc(serverOf(countryCode));
            }
        });
    }

    public void relocate(final String countryCode, final OnXmListener<String> listener) {
        mainHandler.post(new Reply() {
            @Override
            void answer() throws JSONException {
                state.countryCode = countryCode;
                state.serverCode = serverOf(countryCode);
                listener.onSuc(state.serverCode);
            }
        });
    }

    public void login(final String key, final String password, final OnXmListener<XmAccount> listener) {
        mainHandler.post(new Reply() {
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
        mainHandler.post(new Reply() {
            @Override
            void answer() throws JSONException {
                signIn(findAccount(null, "demo"), listener);
            }
        });
    }

    public void loginLocal(final OnXmListener<XmAccount> listener) {
        mainHandler.post(new Reply() {
            @Override
            void answer() throws JSONException {
                signIn(findAccount(null, "local"), listener);
            }
        });
    }

    public void logout(final OnXmSimpleListener listener) {
        mainHandler.post(new Reply() {
            @Override
            void answer() {
                XmAccount account = state.account;
                if (account == null) {
                    listener.onErr(error(ERR_NO_ACCOUNT));
                    return;
                }
                state.account = null;
                state.devices = new ArrayList<>();
                mgrConnected = false;
                events.dispatchLogouted(account.getmUsername(), String.valueOf(account.getmUserId()));
                listener.onSuc();
            }
        });
    }

    public void modifyPsw(final String oldPsw, final String newPsw, final OnXmSimpleListener listener) {
        mainHandler.post(new Reply() {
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

    public void mgrSignin(final OnXmSimpleListener listener) {
        mainHandler.post(new Reply() {
            @Override
            void answer() {
                XmAccount account = state.account;
                if (account == null || account.isLocal()) {
                    listener.onErr(error(ERR_NO_ACCOUNT));
                } else {
                    mgrConnected = true;
                    listener.onSuc();
                }
            }
        });
    }

    public boolean isMgrConnected() {
        return mgrConnected;
    }

    public void getAppVersion(final OnXmListener<XmAppVersion> listener) {
        mainHandler.post(new Reply() {
            @Override
            void answer() throws JSONException {
                listener.onSuc(new XmAppVersion(data.getString("appVersion")));
            }
        });
    }
}
