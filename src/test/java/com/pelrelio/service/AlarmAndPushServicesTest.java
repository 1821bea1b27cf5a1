/*
 * Tests, under Robolectric, how the running app reacts to events from outside: alarms raised by
 * cameras, a camera deleted from the main screen, Firebase and XG pushes and their taps, and the
 * manager connection that XmMgrServerConnectService keeps signed in. Each test logs in through an
 * AppHost, lets queued work finish with host.idle(), and then checks database rows through
 * DaoManager, files on disk, notifications in the shadow NotificationManager, or intents.
 * Broadcasts whose actions were passed to listen() collect in one list that the assertions read.
 * The host is stopped after every test.
 */
package com.pelrelio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.pelrelio.AppHost;
import com.pelrelio.FreshApp;
import com.pelrelio.R;
import com.pelrelio.activity.login.LoginActivity;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.db.DaoManager;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.db.model.DbXmDevice;
import com.pelrelio.myutil.storage.PathUtil;
import com.pelrelio.widget.dialog.ConfirmDialog;
import com.pelrelio.xgreceicer.XgReceiver;
import com.nordaren.core.cloud.XmCloud;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * What arrives while the app runs: alarms the cameras raise, a camera deleted, pushes and their
 * taps, and the manager connection that the sign-in keeper holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmAndPushServicesTest {
    @Rule
    public FreshApp freshApp = new FreshApp();

    private final AppHost host = new AppHost();
    /**
     * Intents heard by every receiver that listen() registered, in arrival order. JUnit makes a
     * new instance for each test, so the list starts empty each time.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @After
    public void tearDown() {
        // @After runs even when a test fails, so the host is stopped after every test.
        host.stop();
    }

    /**
     * Each call registers one new receiver for all the given actions. If two calls named the same
     * action, each matching broadcast would be recorded twice.
     */
    private void listen(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @Test
    public void alarmFromACameraBecomesARowAndABroadcast() throws Exception {
        host.login("alice@example.com", "alice123");
        IAlarmDao alarmDao = DaoManager.getAlarmDao(host.app);
        // The count is read before the alarm, so the last assertion checks for exactly one added
        // row. Asserting 5 pins the seeded rows that login brings.
        int seeded = alarmDao.queryAllByUserId(1001).size();
        assertEquals(5, seeded); // the alarms the cameras raised before login
        // The receiver is registered only after login, so the list holds only what the raised
        // alarm causes.
        listen("com.xm.NewAlarmAction");

        XmCloud.of(host.system).raiseAlarm(101, 41);
        // Runs the queued delivery so that the broadcast and the database writes have happened
        // before the asserts.
        host.idle();
        assertEquals(1, broadcasts.size());
        // The broadcast carries the alarm as a serializable extra under "ActionData". Its record
        // id is the key that finds the stored row.
        DbXmAlarm sent = (DbXmAlarm) broadcasts.get(0).getSerializableExtra("ActionData");
        assertEquals(41, sent.getAlarmType());
        DbXmAlarm stored = alarmDao.queryByRecordId(sent.getRecordId());
        assertEquals(101, stored.getCameraId());
        assertEquals(sent.getBeginTime(), stored.getBeginTime());
        // The new-alarm table is queried for the window from the alarm's begin time to its end
        // time, cast to int. Exactly one row must fall inside it.
        assertEquals(1, DaoManager.getNewAlarmDao(host.app)
                .queryAllByTime(1001, (int) sent.getBeginTime(), (int) sent.getEndTime()).size());
        assertEquals(seeded + 1, alarmDao.queryAllByUserId(1001).size());
    }

    @Test
    public void deletingACameraTakesItsAlarmsFilesAndRow() throws Exception {
        host.login("alice@example.com", "alice123");
        IAlarmDao alarmDao = DaoManager.getAlarmDao(host.app);
        // Real files are created and their paths written to the alarm row and the device row.
        // Deleting the camera must then remove both files.
        DbXmAlarm alarm = alarmDao.queryAllByUserIdAndCameraId(1001, 101).get(0);
        File picture = new File(PathUtil.getPicDir(), alarm.getRecordId() + ".jpg");
        assertTrue(picture.createNewFile());
        alarm.setPath(picture.getPath());
        alarmDao.updateInfo(alarm);
        DbXmDevice device = DaoManager.getDeviceDao(host.app).queryByKey(1001, 101);
        File thumbnail = new File(PathUtil.getUserThumbnailDir(1001), "101.jpg");
        assertTrue(thumbnail.createNewFile());
        device.setTinyImgFilePath(thumbnail.getPath());
        DaoManager.getDeviceDao(host.app).updateDevice(device);
        listen("ALARM_DELETE_ACTION");

        // setup() runs create, start and resume. The assertions below show that the first row of
        // the device list is camera 101.
        ActivityController<V2MainActivity> main = Robolectric.buildActivity(V2MainActivity.class).setup();
        ListView list = main.get().findViewById(R.id.lv_device);
        View living = list.getAdapter().getView(0, null, list);
        living.findViewById(R.id.dev_delete).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_confirm_ok).performClick();
        // Runs the deletion work that the confirm button queued.
        host.idle();

        assertTrue(alarmDao.queryAllByUserIdAndCameraId(1001, 101).isEmpty());
        // Camera 103 keeps its alarms, so deletion is limited to the deleted camera.
        assertFalse(alarmDao.queryAllByUserIdAndCameraId(1001, 103).isEmpty());
        assertTrue(DaoManager.getNewAlarmDao(host.app).queryAll(1001, 101).isEmpty());
        assertNull(DaoManager.getDeviceDao(host.app).queryByKey(1001, 101));
        assertFalse(picture.exists());
        assertFalse(thumbnail.exists());
        // Exactly one ALARM_DELETE_ACTION broadcast is sent for the deletion.
        assertEquals(1, broadcasts.size());
        // Takes the screen through its whole teardown so that it does not stay open after this
        // test.
        main.pause().stop().destroy();
    }

    @Test
    public void pushShowsANotificationWhileLoggedInAndNoneAfterLogout() throws Exception {
        // no screen is showing, as in a new process (screens of earlier tests were never stopped)
        java.lang.reflect.Field visible = BaseActivity.class.getDeclaredField("visibleCount");
        // visibleCount is a static int, so setInt with a null target changes the class-wide value.
        visible.setAccessible(true);
        visible.setInt(null, 0);
        PwFirebaseInstanceIDService idService = Robolectric.setupService(PwFirebaseInstanceIDService.class);
        // onTokenRefresh must store the Firebase token in the app's preferences under
        // sp_key_gcm_token.
        idService.onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), host.app
                .getSharedPreferences("SHAREDPERENCES_NAME", 0).getString("sp_key_gcm_token", null));

        Map<String, String> data = new HashMap<>();
        data.put("messageType", "1");
        data.put("title", "Porch");
        data.put("message", "Someone is at the door");
        // The data map's messageType, title and message keys are what the notification is built
        // from.
        RemoteMessage call = new RemoteMessage("sender", data, "Someone is at the door");
        PwFirebaseMessagingService messaging = Robolectric.setupService(PwFirebaseMessagingService.class);
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);

        // The service is set up before login, so the first message arrives while logged in and the
        // second after logout.
        host.login("bob@example.com", "bob12345");
        messaging.onMessageReceived(call);
        // This push is shown under notification id 0.
        Notification shown = shadowOf(notifications).getNotification(0);
        assertNotNull(shown);
        assertEquals("Porch", shadowOf(shown).getContentTitle().toString());
        assertEquals("Someone is at the door", shadowOf(shown).getContentText().toString());
        // The sound URI ends in the id of R.raw.answering, so the app's own sound is attached.
        assertTrue(shown.sound.toString().endsWith("/" + R.raw.answering));

        // Clearing first means the size check after logout counts only notifications from the
        // second message.
        notifications.cancelAll();
        host.logout();
        messaging.onMessageReceived(call);
        assertEquals(0, shadowOf(notifications).size());
    }

    /** The user taps the notification: the launcher screen opens and goes on to the main screen. */
    private V2MainActivity tap(Notification notification) {
        // Hands XgReceiver the intent saved in the notification's content PendingIntent, as a tap
        // would. Each getNextStartedActivity call consumes one started intent: first the launcher
        // screen's, then the one it starts for V2MainActivity.
        new XgReceiver().onReceive(host.app, shadowOf(notification.contentIntent).getSavedIntent());
        Robolectric.buildActivity(LoginActivity.class, shadowOf(host.app).getNextStartedActivity()).setup();
        return Robolectric.buildActivity(V2MainActivity.class, shadowOf(host.app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void tappedPushOpensTheAlarmsOrTheCallingCamera() throws Exception {
        host.login("bob@example.com", "bob12345");
        // The pushes below carry no camera id. The play screen that the call push opens is for
        // 201, the camera that raises this alarm.
        XmCloud.of(host.system).raiseAlarm(201, 40); // Porch calls
        host.idle();
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);

        // The notification is looked up under id 5, the same number as the payload's messageType.
        // The call push below is found under id 1.
        XGPushManager.onNotifactionArrived(new XGNotifaction("Alarm", "Motion", "{\"messageType\":\"5\"}"));
        V2MainActivity main = tap(shadowOf(notifications).getNotification(5));
        // messageType 5 makes the main screen show the alarm list and hide the device list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.lv_alarm).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lv_device).getVisibility());

        XGPushManager.onNotifactionArrived(new XGNotifaction("Call", "Porch", "{\"messageType\":\"1\"}"));
        tap(shadowOf(notifications).getNotification(1));
        // After the tap chain, the main screen itself starts V2DevicePlayActivity, with the camera
        // in the "ID" extra.
        Intent play = shadowOf(host.app).getNextStartedActivity();
        assertEquals(V2DevicePlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(201, play.getIntExtra("ID", 0));
    }

    @Test
    public void signInKeeperSignsInAgainAfterTheConnectionDrops() throws Exception {
        host.login("alice@example.com", "alice123");
        // Login must leave XmMgrServerConnectService running.
        assertNotNull(host.service(XmMgrServerConnectService.class));

        XmCloud.of(host.system).dropMgrConnection();
        // Two seconds of main-looper time are enough for the keeper to sign in again after the
        // drop.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(host.system.isXmMgrConnected());
    }

    /** Moves the host's wall clock, which the instrumented keeper reads, a second at a time. */
    private static void seconds(int count) {
        for (int i = 0; i < count; i++) {
            // Each step sets the clock one second past the current uptime. The keeper therefore
            // sees 30 separate one-second steps rather than a single jump.
            SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        }
    }

    /**
     * The cloud stand-in always lets a logged-in account sign in again, so here the SDK that the
     * services get refuses every sign-in, as when the manager server cannot be reached. The
     * keeper's package is instrumented so that the clock it reads is the host's.
     */
    @Test
    @Config(instrumentedPackages = "com.pelrelio.service")
    public void signInKeeperRetriesEverySecondThenSendsTheTimeoutBroadcast() throws Exception {
        final IXmSystem sdk = host.system;
        // A one-element array, so the lambda can count calls.
        final int[] signIns = {0};
        // Every xmMgrSignin call is counted and then fails through the listener passed as its
        // first argument. The error carries the attempt number and code 500001.
        FreshApp.replaceCall(sdk, "xmMgrSignin", args -> {
            signIns[0]++;
            ((OnXmSimpleListener) args[0]).onErr(new XmErrInfo(signIns[0], 500001));
        });
        host.login("alice@example.com", "alice123");
        listen("com.pelrelio.mgr.connect.outtime");
        // Aligns the host's wall clock with the real one before the drop, so the seconds counted
        // below start from the present.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());

        XmCloud.of(sdk).dropMgrConnection();
        host.idle();
        seconds(30);
        // 31 means one attempt right at the drop plus one for each of the 30 seconds.
        assertEquals(31, signIns[0]);
        // Thirty seconds of failures are not yet enough for the timeout broadcast.
        assertTrue(broadcasts.isEmpty());
        seconds(30);
        // By the 60th attempt the keeper gives up and sends the timeout broadcast exactly once.
        assertEquals(1, broadcasts.size());
        assertEquals(60, signIns[0]);
        seconds(10);
        assertEquals(60, signIns[0]); // no more tries until the next disconnect
    }
}
