/*
 * Opens the device setting screens through Robolectric the way a user reaches them. settings
 * builds a camera's settings screen; tapRow clicks one of its rows and returns the intent started
 * for a result, or null. start builds a target screen from an intent after checking that the
 * intent names the expected class, and open chains tapRow and start. Every step that can trigger
 * SDK work idles the main looper afterwards.
 */
package com.pelrelio.activity.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test support: the device screens opened the way a user reaches them. The SDK answers on the main
 * looper, so every step runs it.
 */
final class DeviceScreens {

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static DeviceSettingActivity settings(int cameraId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceSettingActivity.class)
                .putExtra("device_camera_id", cameraId);
        // A new settings screen is built on every call, so each tapRow starts from the camera's
        // current state.
        DeviceSettingActivity activity = Robolectric.buildActivity(DeviceSettingActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Taps the row of the camera's settings screen; null when no screen opened. */
    static Intent tapRow(int cameraId, int rowId) {
        DeviceSettingActivity settings = settings(cameraId);
        settings.findViewById(rowId).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(settings).getNextStartedActivityForResult();
        // Null when the click started nothing. Callers that pass the result to start need a row
        // that does open a screen.
        return opened == null ? null : opened.intent;
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Guards that the row led to the screen the test expects before building it.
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
