package com.pelrelio.activity.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystemProvider;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/**
 * Test support: a fresh SDK with an account logged in, and the device screens opened the way a
 * user reaches them. The SDK answers on the main looper, so every step runs it.
 */
final class DeviceScreens {

    /** Keeps an SDK answer. */
    static class Answer<T> implements OnXmListener<T>, OnXmSimpleListener {
        T value;
        XmErrInfo err;

        @Override
        public void onSuc(T t) {
            value = t;
        }

        @Override
        public void onSuc() {
        }

        @Override
        public void onErr(XmErrInfo errInfo) {
            err = errInfo;
        }

        T get() {
            idle();
            return value;
        }
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The process-wide SDK starts over, as in a new process, with the account (null: demo) logged in. */
    static IXmSystem login(String account, String password) throws Exception {
        Field field = XmSystemProvider.class.getDeclaredField("system");
        field.setAccessible(true);
        field.set(null, null);
        IXmSystem system = XmSystemProvider.getSystem();
        system.xmInit(RuntimeEnvironment.getApplication(), "CN", new Answer<Void>());
        idle();
        if (account == null) {
            system.xmLoginDemo(new Answer<>());
        } else {
            system.xmAmazonLogin(account, password, "", 0, new Answer<>());
        }
        idle();
        return system;
    }

    static DeviceSettingActivity settings(int cameraId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceSettingActivity.class)
                .putExtra("device_camera_id", cameraId);
        DeviceSettingActivity activity = Robolectric.buildActivity(DeviceSettingActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Taps the row of the camera's settings screen; null when no screen opened. */
    static Intent tapRow(int cameraId, int rowId) {
        DeviceSettingActivity settings = settings(cameraId);
        settings.findViewById(rowId).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(settings).getNextStartedActivityForResult();
        return opened == null ? null : opened.intent;
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the setting screen from its row in the camera's settings screen. */
    static <T extends Activity> T open(int cameraId, int rowId, Class<T> screen) {
        return start(screen, tapRow(cameraId, rowId));
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }
}
