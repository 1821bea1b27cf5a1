/*
 * Checks the application's start-up work and how it turns pushed messages into notifications. The
 * first test drives the SDK through init, login and logout and reads what each step leaves in the
 * log files, the started service and the shared preferences. The second posts pushed messages
 * directly and checks that each becomes a notification with its own id, sound and detail intent,
 * but only while the logged-in flag in preferences is true.
 */
package com.pelrelio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.pelrelio.R;
import com.pelrelio.myutil.log.Logger;
import com.pelrelio.myutil.storage.PathUtil;
import com.pelrelio.service.XmPersistentMsgDealService;
import com.pelrelio.xgreceicer.XgReceiver;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystemProvider;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PelrelioApplicationTest {

    /**
     * Ignores every SDK answer; the tests idle the looper and then read the effects instead of the
     * callbacks.
     */
    private static class Answer implements OnXmListener<XmAccount>, OnXmSimpleListener {
        @Override
        public void onSuc(XmAccount account) {
        }

        @Override
        public void onSuc() {
        }

        @Override
        public void onErr(XmErrInfo errInfo) {
        }
    }

    private PelrelioApplication app;
    private SharedPreferences prefs;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = (PelrelioApplication) RuntimeEnvironment.getApplication();
        // The same preferences file the application writes its login state, version and last
        // account into.
        prefs = app.getSharedPreferences("SHAREDPERENCES_NAME", 0);
        notifications = (NotificationManager) app.getSystemService(NotificationManager.class);
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void startsWithItsLogsAndSdkListeners() throws Exception {
        assertSame(app, PelrelioApplication.getInstance());
        Logger.log("started {}", "ok");
        // The logger fills the {} placeholder with its argument and writes the line to applog.log
        // in the log folder.
        assertTrue(read(PathUtil.getLogDir() + "/applog.log").contains("started ok"));

        IXmSystem system = XmSystemProvider.getSystem();
        // The SDK system is a single shared object, so an account left by another test is logged
        // out before init.
        if (system.xmGetCurAccount() != null) {
            system.xmLogout(new Answer());
        }
        // Init writes to the SDK's own log, starts the persistent message service and stores the
        // app version.
        system.xmInit(app, "CN", new Answer());
        ShadowLooper.idleMainLooper();
        assertTrue(read(PathUtil.getLogDir() + "/nordaren.log").contains("xmInit CN"));
        assertEquals(XmPersistentMsgDealService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("1.0", prefs.getString("APP_VERSION", null));

        // Login sets the alarm flag that the push test depends on, stores the account as the last
        // login and makes 1001 the account's user id.
        system.xmAmazonLogin("alice@example.com", "alice123", "xgToken", 1, new Answer());
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.getBoolean("sp_key_alarm_logout", false));
        assertEquals("alice@example.com", prefs.getString(AppConstants.lastLoginAccountKey, null));
        assertEquals("1001", app.getAccountUserId());

        system.xmLogout(new Answer());
        ShadowLooper.idleMainLooper();
        // Logout clears both the alarm flag and automatic login.
        assertFalse(prefs.getBoolean("sp_key_alarm_logout", true));
        assertFalse(prefs.getBoolean(AppConstants.autoLoginKey, true));
    }

    private static String detailOf(Notification notification) {
        // Every notification's content intent goes to XgReceiver, and its detail extra says which
        // kind of message it was.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(XgReceiver.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("detail");
    }

    @Test
    public void xgPushesBecomeNotificationsWhileAnAccountIsLoggedIn() {
        // The push path only posts notifications while this flag is true.
        prefs.edit().putBoolean("sp_key_alarm_logout", true).commit();
        XGPushManager.onNotifactionArrived(new XGNotifaction("Call", "Front door", "{\"messageType\":\"1\"}"));
        XGPushManager.onNotifactionArrived(new XGNotifaction("Alarm", "Motion", "{\"messageType\":\"5\"}"));

        // The notification id is the message's messageType, so the call is id 1 and the motion
        // alarm id 5.
        Notification call = shadowOf(notifications).getNotification(1);
        assertEquals("Front door", shadowOf(call).getContentText());
        // A call uses the app's raw call_alarm sound, given as an android.resource URI.
        assertEquals(Uri.parse("android.resource://com.pelrelio/" + R.raw.call_alarm), call.sound);
        assertEquals("call", detailOf(call));
        // Android 8+ plays the sound of the notification's channel
        assertEquals(call.sound, notifications.getNotificationChannel(call.getChannelId()).getSound());
        Notification alarm = shadowOf(notifications).getNotification(5);
        assertEquals("Motion", shadowOf(alarm).getContentText());
        // Other alarms use the default sound.
        assertEquals(Notification.DEFAULT_SOUND, alarm.defaults & Notification.DEFAULT_SOUND);
        assertEquals("alarm", detailOf(alarm));

        prefs.edit().putBoolean("sp_key_alarm_logout", false).commit();
        XGPushManager.onNotifactionArrived(new XGNotifaction("Alarm", "Sound", "{\"messageType\":\"6\"}"));
        // With the flag false the type 6 message is dropped, so nothing is posted under id 6.
        assertNull(shadowOf(notifications).getNotification(6));
    }
}
