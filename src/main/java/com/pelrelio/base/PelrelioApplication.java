/*
 * Process-wide setup and shared state. attachBaseContext runs first: it saves the base context
 * used everywhere else, hooks push notifications when AppUtils.isInProcess reports the
 * package-named process, and installs the crash handler and MultiDex. onCreate then publishes the
 * singleton and, in that process only, starts crash reporting and logging, registers the account
 * and crash listeners, and creates LoginStateListener, MessageManager and DeviceMonitor. It also
 * starts two services once the system reports it is initialised. The inner listeners keep userId
 * and the stored app version current, and the push callback turns push messages into system
 * notifications.
 */
package com.pelrelio.base;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.pelrelio.R;
import com.pelrelio.logging.LogcatWriter;
import com.pelrelio.myutil.log.Logger;
import com.pelrelio.monitor.DeviceMonitor;
import com.pelrelio.myutil.storage.PathUtil;
import com.pelrelio.service.XmMgrServerConnectService;
import com.pelrelio.service.XmPersistentMsgDealService;
import com.pelrelio.xgreceicer.XgReceiver;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;
import com.tencent.bugly.crashreport.CrashReport;
import com.xm.logger_lib.LogManager;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.log.OnLogListener;
import com.nordaren.core.model.XmAppVersion;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystemProvider;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.AppUtils;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.log.XmLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

public class PelrelioApplication extends Application {

    /**
     * The base context from attachBaseContext, set before onCreate, so onCreate, the listeners and
     * the push callback can all use it.
     */
    private static Context appContext;//xg使用

    /**
     * Logs the stack trace with the SDK level and device model through Logger, then ends the
     * process.
     */
    public class CrashHandler implements Thread.UncaughtExceptionHandler {

        public CrashHandler() {
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            StringWriter info = new StringWriter();
            PrintWriter printWriter = new PrintWriter(info);
            e.printStackTrace(printWriter);
            StringBuilder sb = new StringBuilder();
            sb.append("user is:");
            sb.append("version code is ").append(Build.VERSION.SDK_INT).append("\n");
            sb.append("Model is ").append(Build.MODEL).append("\n");
            sb.append(info.toString());

            Logger.log("---exception---{}", sb.toString());
            e.printStackTrace();
            // Ends the process with status 0, so nothing after this handler runs.
            exitProcess();
        }
    }

    public class NativeCrashListener implements XmSysEvent.OnNativeCrashListener {

        @Override
        public void onNativeCrash(String logPath) {
            XmLog.debug("Crash", "----" + logPath);
            Logger.log("--native crash catch--{}", logPath);
        }
    }

    private static PelrelioApplication instance;
    /**
     * Bound to the main looper, so posted tasks run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private NativeCrashListener nativeCrashListener = new NativeCrashListener();

    private LoginStateListener loginStateListener;
    private MessageManager messageManager;
    private AccountEventListener accountListener = new AccountEventListener();
    private Semaphore initLock = new Semaphore(1);
    private String deviceToken;

    private int state;

    private boolean active;

    public static PelrelioApplication getInstance() {
        return instance;
    }

    //crash handler
    private void installCrashHandler() {
        // Besides becoming the default handler, this posts a task that runs Looper.loop() again
        // inside the main thread's loop; an exception thrown by any later main-thread message
        // unwinds only to the catch below, which hands it to the crash handler.
        final CrashHandler crashHandler = new CrashHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Looper.loop();
                } catch (Throwable e) {
                    e.printStackTrace();
                    crashHandler.uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * One object registered for four system events. Login records the user id for getAccountUserId
     * and the crash reporter, initialisation stores the app version, and the rest only log or do
     * nothing.
     */
    private class AccountEventListener implements XmSysEvent.OnInitedListener, XmSysEvent.OnLogoutedListener,
            XmSysEvent.OnLoginedListener, XmSysEvent.OnPswModifyListener {

        @Override
        public void onInited() {
            saveAppVersion();
        }

        @Override
        public void onLogined(String username, String id) {
            // userId isn't cleared on logout, since onLogouted only logs, so it keeps the last
            // logged-in id.
            userId = id;
            CrashReport.setUserId(id);
        }

        @Override
        public void onPswModify(String username) {

        }

        @Override
        public void onLogouted(String username, String id) {
            XmLog.debug("ActivityLife", "--------relocate---onLogouted---1------" + id);
        }
    }

    private void saveAppVersion() {
        // Asynchronous; on success the version string is committed under "APP_VERSION", and on
        // error nothing is written, so any earlier value stays.
        XmSystemProvider.getSystem().xmGetAppVersion(new OnXmListener<XmAppVersion>() {
            @Override
            public void onSuc(XmAppVersion appVersion) {
                storeVersion(appVersion);
            }

            public void storeVersion(XmAppVersion appVersion) {
                appContext.getSharedPreferences("SHAREDPERENCES_NAME", 0).edit()
                        .putString("APP_VERSION", appVersion.getVersion()).commit();
            }

            @Override
            public void onErr(XmErrInfo errInfo) {

            }
        });
    }

    private String userId;

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public String getAccountUserId() {
        return userId;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.e("bugly", "@onCreate in=");
        activities = new ArrayList<>();
        // Set first, so getInstance() is non-null for anything created afterwards, such as
        // BaseFragment's app field.
        instance = this;

        // Toast
        ToastUtils.setDefaultLayout(R.layout.toast_default);

        // System
        XmLog.setDebugMode(false);
        // PathUtil must be initialised before getLogDir is used for the log file paths below.
        PathUtil.init(appContext);
        LogManager.setWriter(new LogcatWriter(appContext));
        // Everything inside runs only in the process that AppUtils.isInProcess matches against the
        // package name; other processes get just the toast layout, path setup and log writer.
        if (AppUtils.isInProcess(appContext, getPackageName())) {
            XmLog.debug("bugly", "@onCreate isInProcess=");

            // The id passed is the string from BrandUtils.getBrandCode; the last argument turns
            // the library's debug mode off.
            CrashReport.initCrashReport(appContext, BrandUtils.getBrandCode(), false);

            String fileName = PathUtil.getLogDir() + "/applog.log";
            String logName = PathUtil.getLogDir() + "/nordaren.log";
            Logger.init(fileName, "PwLog", true);
            IXmSystem system = XmSystemProvider.getSystem();
            system.xmGetLoggerConfiger().setLogPath(logName).setLogListener(new OnLogListener() {
                @Override
                public void onLog(String log) {

                }
            });
            // The two services start only after the system reports it is initialised, not during
            // onCreate.
            system.xmGetSysEventDistributor().registerOnInitedListener(new XmSysEvent.OnInitedListener() {

                @Override
                public void onInited() {
                    //开启持久化消息服务
                    appContext.startService(new Intent(appContext, XmPersistentMsgDealService.class));
                    appContext.startService(new Intent(appContext, XmMgrServerConnectService.class));
                }
            });
            system.xmGetSysEventDistributor().registerOnLoginedListener(accountListener);
            system.xmGetSysEventDistributor().registerOnPswModifyListener(accountListener);
            system.xmGetSysEventDistributor().registerOnLogoutedListener(accountListener);

            // LoginStateListener and MessageManager are created only in this process, so
            // getMessageManager returns null elsewhere.
            loginStateListener = new LoginStateListener(appContext);
            messageManager = new MessageManager(appContext);
            loginStateListener.registerListeners();
            messageManager.init();
            new DeviceMonitor(appContext).init();

            // accountListener is registered for initialisation separately from the anonymous
            // listener above, so both run on that event: one starts the services, the other saves
            // the version.
            system.xmGetSysEventDistributor().registerOnInitedListener(accountListener);
            system.xmGetSysEventDistributor().registerOnNativeCrashListener(nativeCrashListener);
        }

    }

    public void exitProcess() {
        System.exit(0);
    }

    private List<Activity> activities;

    private String userName;
    private String account;

    public void setUserName(String username) {
        this.userName = username;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Saved before anything else, so the process check and MultiDex.install below can use it.
        appContext = base;
        if (AppUtils.isInProcess(base, getPackageName())) {
            interceptXgNotification();
        }
        installCrashHandler();
        MultiDex.install(appContext);
    }

    public void setDeviceToken(String token) {
        this.deviceToken = token;
    }

    /**
     * Starts a new, unpooled thread per call; nothing tracks or stops it.
     */
    public void runInBackground(Runnable r) {
        new Thread(r).start();
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    //拦截XG通知
    public void interceptXgNotification() {
        // Registers a callback that receives each push notification. A message is dropped unless
        // "sp_key_alarm_logout" is true in SharedPreferences, with an absent key counting as
        // false. Otherwise customContent is read as JSON for its messageType, and a system
        // notification is built whose tap broadcasts to XgReceiver.
        XmLog.debug("Xgreceiver", "--interceptXgNotification---" + getPackageName());
        if (AppUtils.isInProcess(appContext, getPackageName())) {
            XGPushManager.setNotifactionCallback(new XGPushNotifactionCallback() {
                @Override
                public void handleNotify(XGNotifaction xGNotifaction) {
                    SharedPreferences sp = appContext.getSharedPreferences("SHAREDPERENCES_NAME", 0);
                    Boolean islogin = sp.getBoolean("sp_key_alarm_logout", false);
                    if (!islogin) {
                        return;
                    }
                    String title = xGNotifaction.getTitle();
                    String content = xGNotifaction.getContent();
                    String customContent = xGNotifaction.getCustomContent();
                    // Stays 0, and is handled as an alarm, when customContent is not JSON, has no
                    // messageType, or its messageType isn't a number; for example
                    // {"messageType":"1"} gives 1, a call.
                    int alarmType = 0;
                    try {
                        JSONObject json = new JSONObject(customContent);
                        if (!json.isNull("messageType")) {
                            alarmType = Integer.valueOf(json.getString("messageType"));
                        }
                        if (!json.isNull("key")) {
                            json.getString("key").equals("tip");
                        }
                    } catch (Exception e) {

                    }

                    if (AppUtils.shouldShowNotification(appContext)) {
                        NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        Intent notifyIntent = new Intent(appContext, XgReceiver.class);
                        notifyIntent.setAction(getPackageName() + ".xg.staticreceiver");
                        // Type 1 tags the broadcast as a call, 8 adds no detail extra, and every
                        // other type, including 0, tags it as an alarm.
                        if (alarmType == 1) {//呼叫
                            notifyIntent.putExtra("detail", "call");
                        } else if (alarmType == 8) {
                            XmLog.info("AAAAA", "alarnType==8 share");
                        } else {
                            notifyIntent.putExtra("detail", "alarm");
                        }
                        // The alarm type is the request code, so each type's notification keeps its
                        // own PendingIntent; FLAG_UPDATE_CURRENT gives it the newest extras.
                        PendingIntent appIntent = PendingIntent.getBroadcast(appContext, alarmType, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        Bitmap iconBmp = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.app_launcher);
                        Notification.Builder builder = new Notification.Builder(appContext);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8+ shows it only on a channel, with the channel's sound
                            // Type 1 uses a "call" channel with the call_alarm sound, every other
                            // type an "alarm" channel with the default sound; both have high
                            // importance.
                            NotificationChannel channel = new NotificationChannel(alarmType == 1 ? "call" : "alarm", alarmType == 1 ? "call" : "alarm", NotificationManager.IMPORTANCE_HIGH);
                            if (alarmType == 1) channel.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.call_alarm), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                            mNotificationManager.createNotificationChannel(channel);
                            builder.setChannelId(channel.getId());
                        }
                        Notification notif = builder
                                .setContentTitle(title)
                                .setSmallIcon(R.drawable.app_launcher, 100)
                                .setLargeIcon(iconBmp)
                                .setContentText(content)
                                .setAutoCancel(true)
                                .setContentIntent(appIntent)
                                .setWhen(System.currentTimeMillis())
                                .build();
                        // On Android 8 and later the channel's sound applies and these settings
                        // are ignored. Earlier versions use them: the call_alarm tone for calls,
                        // the default sound otherwise.
                        if (alarmType == 1) {//来电铃声
                            notif.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.call_alarm);
                        } else {
                            notif.defaults |= Notification.DEFAULT_SOUND;
                        }

                        // The alarm type is also the notification id, so a new message replaces
                        // the one shown for its type while other types stay.
                        mNotificationManager.cancel(alarmType);
                        mNotificationManager.notify(alarmType, notif);
                    }
                }
            });
        }
    }

}
