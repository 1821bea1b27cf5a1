/*
 * Opens each camera setting screen from its row on the settings screen, changes a value, saves it,
 * and then reads the camera back through the info manager and checks the result code and intent
 * the screen returned. Screen navigation comes from DeviceScreens, which idles the main looper
 * after each step, and login comes from FreshApp and returns the system whose info manager is
 * queried. Where a screen hands its result to a parent screen, the test passes it back by hand
 * with receiveResult. The last test confirms that a shared camera and the demo camera are refused
 * on every row.
 */
package com.pelrelio.activity.device;

import static com.pelrelio.activity.device.DeviceScreens.idle;
import static com.pelrelio.FreshApp.login;
import static com.pelrelio.activity.device.DeviceScreens.open;
import static com.pelrelio.activity.device.DeviceScreens.start;
import static com.pelrelio.activity.device.DeviceScreens.tap;
import static com.pelrelio.activity.device.DeviceScreens.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.pelrelio.R;
import com.pelrelio.Answer;
import com.pelrelio.widget.checkBox.CheckGroup;
import com.pelrelio.widget.switchbtn.PwSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Each setting screen as a user reaches it from the camera's settings screen: change, save, then
 * the camera's state and the result the screen returns. Seeded cameras: 101 (alice, firmware past
 * checks 3 and 4, PIR, shared with bob), 103 (alice, older firmware), 201 (bob, fire alarm, fisheye),
 * 202 (bob, type 1).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingScreensTest {

    private static void pickTime(Activity activity, int buttonId, int hour, int minute) {
        // Tapping the time button opens a popup with two number pickers, one for the hour and one
        // for the minute.
        tap(activity, buttonId);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((NumberPicker) popup.getContentView().findViewById(R.id.timepicker_start)).setValue(hour);
        ((NumberPicker) popup.getContentView().findViewById(R.id.timepicker_end)).setValue(minute);
        // The popup's confirm button writes the picked time onto the button.
        popup.getContentView().findViewById(R.id.time_set_sure).performClick();
        idle();
    }

    private static int visibility(Activity activity, int id) {
        // Returns one of View.VISIBLE, INVISIBLE or GONE.
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void ledTimerModeOnNewFirmware() throws Exception {
        IXmInfoManager camera = login("alice@example.com", "alice123").xmGetInfoManager(101);
        DeviceBrightLightSettingActivity led = open(101, R.id.lay_led_setting, DeviceBrightLightSettingActivity.class);
        // The settings screen passes the camera's firmware version to the LED screen, and the
        // screen picks the offered modes from it.
        assertEquals("IPC_2017_V3.06.80", led.getIntent().getStringExtra("version"));
        assertEquals(View.VISIBLE, visibility(led, R.id.iv_auto));
        assertEquals(View.VISIBLE, visibility(led, R.id.lay_infrared));

        // Choosing timer reveals the begin and end buttons.
        tap(led, R.id.lay_timer);
        pickTime(led, R.id.btn_begin, 7, 30);
        pickTime(led, R.id.btn_end, 22, 0);
        assertEquals("07:30", ((Button) led.findViewById(R.id.btn_begin)).getText().toString());
        tap(led, R.id.btn_common_title_next);

        Answer<XmLedBright> state = new Answer<>();
        camera.xmGetLmParam(state);
        assertEquals(3, state.get().getMode());
        // The picked times come back as seconds after midnight: 7*3600+30*60 = 27000 and 22*3600 =
        // 79200. They sit in the third and fourth values, and mode 3 is the timer.
        assertEquals(27000, state.get().getValues()[2]);
        assertEquals(79200, state.get().getValues()[3]);
        assertTrue(led.isFinishing());
        // The mode written to the camera is also returned to the settings screen.
        assertEquals(3, shadowOf(led).getResultIntent().getIntExtra("DATA_RESULT_MODE", -1));
    }

    /** Older firmware has manual and auto only; auto raises a brightness under 50 to 50. */
    @Test
    public void ledAutoOnOldFirmwareRaisesBrightness() throws Exception {
        IXmInfoManager camera = login("alice@example.com", "alice123").xmGetInfoManager(103);
        // The brightness is set to 30 first, so the rule that auto raises it to 50 has something
        // to raise.
        camera.xmSetBrightness(30, new Answer<Void>());
        DeviceBrightLightSettingActivity led = open(103, R.id.lay_led_setting, DeviceBrightLightSettingActivity.class);
        // Camera 103 gets only manual and auto; the infrared and timer rows are gone.
        assertEquals(View.VISIBLE, visibility(led, R.id.iv_amnul));
        assertEquals(View.GONE, visibility(led, R.id.lay_infrared));
        assertEquals(View.GONE, visibility(led, R.id.lay_timer));

        tap(led, R.id.lay_auto);
        tap(led, R.id.btn_common_title_next);

        Answer<XmLedBright> state = new Answer<>();
        camera.xmGetBrightness(state);
        assertEquals(1, state.get().getMode());
        // The camera holds mode 1 and 50 after saving auto.
        assertEquals(50, state.get().getValue());
        assertEquals(1, shadowOf(led).getResultIntent().getIntExtra("DATA_RESULT_MODE", -1));
        // The change is the first broadcast the app sends in this test.
        assertEquals("com.pelrelio.camera.ledvalue.changed",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void mountingAngle() throws Exception {
        IXmInfoManager camera = login("alice@example.com", "alice123").xmGetInfoManager(101);
        DeviceViewSettingActivity view = open(101, R.id.lay_view_setting, DeviceViewSettingActivity.class);
        // type 0 with only the look-up feature: the bottom row alone
        assertEquals(View.GONE, visibility(view, R.id.lay_wall));
        assertEquals(View.GONE, visibility(view, R.id.lay_top));
        assertEquals(View.VISIBLE, visibility(view, R.id.lay_bottom));

        tap(view, R.id.lay_bottom);
        tap(view, R.id.btn_common_title_next);

        Answer<XmInstallState> state = new Answer<>();
        camera.xmGetInstallState(state);
        // The bottom row stores an angle of 270.
        assertEquals(270, state.get().getmAngle());
        assertEquals(1, shadowOf(view).getResultCode());
        // The same angle returns to the settings screen, with result code 1.
        assertEquals(270, shadowOf(view).getResultIntent().getIntExtra("DATA_RESULT_VIEW", -1));

        // type 0 with all three features: wall, top and bottom
        DeviceViewSettingActivity hallway = open(103, R.id.lay_view_setting, DeviceViewSettingActivity.class);
        for (int row : new int[]{R.id.lay_wall, R.id.lay_top, R.id.lay_bottom}) {
            assertEquals(View.VISIBLE, visibility(hallway, row));
        }
        // offline Garage reads back no angle, so done writes none and tells no one
        int told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        // Garage is built straight from an intent, not through its settings row.
        DeviceViewSettingActivity garage = start(DeviceViewSettingActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), DeviceViewSettingActivity.class).putExtra("device_camera_id", 102));
        tap(garage, R.id.btn_common_title_next);
        assertTrue(garage.isFinishing());
        assertEquals(told, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        // bob's fisheye (type 2): top and bottom, the top being 270 degrees
        login("bob@example.com", "bob12345");
        DeviceViewSettingActivity fisheye = open(201, R.id.lay_view_setting, DeviceViewSettingActivity.class);
        assertEquals(View.GONE, visibility(fisheye, R.id.lay_wall));
        // For 201, the top row gives 270.
        tap(fisheye, R.id.lay_top);
        tap(fisheye, R.id.btn_common_title_next);
        assertEquals(270, shadowOf(fisheye).getResultIntent().getIntExtra("DATA_RESULT_VIEW", -1));
        // type 1 on firmware past check 3: no wall, the card straight or reversed
        DeviceViewSettingActivity card = open(202, R.id.lay_view_setting, DeviceViewSettingActivity.class);
        assertEquals(View.GONE, visibility(card, R.id.lay_wall));
        assertEquals(View.VISIBLE, visibility(card, R.id.lay_card_straight));
        tap(card, R.id.lay_card_reverse);
        tap(card, R.id.btn_common_title_next);
        // Reversing the card gives 180.
        assertEquals(180, shadowOf(card).getResultIntent().getIntExtra("DATA_RESULT_VIEW", -1));
    }

    @Test
    public void languageAndTimeZone() throws Exception {
        IXmInfoManager camera = login("alice@example.com", "alice123").xmGetInfoManager(101);
        String[] zones = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.timezone_arry);
        String[] languages = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.language_array);
        DeviceTimeZoneWithLnaguageActivity overview = open(101, R.id.lay_lan_timezone_setting,
                DeviceTimeZoneWithLnaguageActivity.class);
        // The overview shows the camera's current settings as entries of the string arrays: zone
        // index 8 and language index 1.
        assertEquals(zones[8], ((TextView) overview.findViewById(R.id.tv_dev_time_zone)).getText().toString());
        assertEquals(languages[1], ((TextView) overview.findViewById(R.id.tv_dev_language)).getText().toString());

        int[] picks = {2, 13};
        int[] rows = {R.id.lay_language, R.id.lay_timez_zone};
        // The language and time zone are set in turn. Each row opens its own picker, and the
        // picker's result goes back to the overview.
        Class<?>[] pickers = {DeviceLanSettingActivity.class, DeviceTimeZoneSettingActivity.class};
        for (int i = 0; i < 2; i++) {
            tap(overview, rows[i]);
            Intent opened = shadowOf(overview).getNextStartedActivityForResult().intent;
            Activity picker = start(pickers[i].asSubclass(Activity.class), opened);
            ListView list = (ListView) picker.findViewById(R.id.lv_setting);
            // Clicks list position 2 for the language and 13 for the zone; the same numbers serve
            // as the item ids.
            list.performItemClick(null, picks[i], picks[i]);
            tap(picker, R.id.btn_common_title_next);
            // The result is handed back by hand, as Robolectric does not deliver it between
            // separately built activities.
            shadowOf(overview).receiveResult(opened, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            idle();
        }
        // The overview now names the picked entries.
        assertEquals(languages[2], ((TextView) overview.findViewById(R.id.tv_dev_language)).getText().toString());
        assertEquals(zones[13], ((TextView) overview.findViewById(R.id.tv_dev_time_zone)).getText().toString());

        Answer<XmLanguage> language = new Answer<>();
        camera.xmGetLanguage(language);
        Answer<XmTimezone> zone = new Answer<>();
        camera.xmGetTimezoneType(zone);
        // The camera stores the picked list positions themselves as its language and zone types.
        assertEquals(2, language.get().getLangType());
        assertEquals(13, zone.get().getZoneType());
    }

    @Test
    public void alarmTypesOnNewFirmware() throws Exception {
        IXmInfoManager camera = login("bob@example.com", "bob12345").xmGetInfoManager(201);
        DeviceAlarmTypeSettingActivity2 alarm = open(201, R.id.lay_alarm_type_setting, DeviceAlarmTypeSettingActivity2.class);
        // 201 has no PIR, so the PIR group is hidden. Both the normal and fire alarm switches
        // start on.
        assertEquals(View.GONE, visibility(alarm, R.id.group_pir_alarm));
        assertTrue(((PwSwitch) alarm.findViewById(R.id.normal_alarm_switch)).getState());
        assertTrue(((PwSwitch) alarm.findViewById(R.id.fire_alarm_switch)).getState());

        ((CheckGroup) alarm.findViewById(R.id.normal_alarm_sound_checkbox)).performItemClick(null, 1, 1);
        // Turns the fire alarm off.
        tap(alarm, R.id.fire_alarm_switch);
        tap(alarm, R.id.btn_common_title_next);

        Answer<XmAlarmInfo> state = new Answer<>();
        camera.xmGetSwitchAlarmState(state);
        // Only the first four entries of the mode array are compared.
        assertArrayEquals(new int[]{2, 0, 0, 0}, java.util.Arrays.copyOf(state.get().getMode(), 4));
        assertEquals(50, state.get().getReserve1()[0]);
        // The screen returns result code 3, alarm type 1 and the camera id.
        assertEquals(3, shadowOf(alarm).getResultCode());
        assertEquals(1, shadowOf(alarm).getResultIntent().getIntExtra("alarmtype", -1));
        assertEquals(201, shadowOf(alarm).getResultIntent().getIntExtra("device_camera_id", -1));
    }

    @Test
    public void alarmStateOnOldFirmware() throws Exception {
        IXmInfoManager camera = login("alice@example.com", "alice123").xmGetInfoManager(103);
        // The camera's state is set to 2 beforehand, and the normal switch then reads as off.
        camera.xmSetAlarmSwitchState(new XmAlarmInfo(2), new Answer<Void>());
        DeviceAlarmTypeSettingActivity2 alarm = open(103, R.id.lay_alarm_type_setting, DeviceAlarmTypeSettingActivity2.class);
        assertFalse(((PwSwitch) alarm.findViewById(R.id.normal_alarm_switch)).getState());

        tap(alarm, R.id.normal_alarm_switch);
        tap(alarm, R.id.btn_common_title_next);

        Answer<XmAlarmInfo> state = new Answer<>();
        camera.xmGetAlarmSwitchState(state);
        // Switching normal on and saving stores state 1 and returns alarm type 1.
        assertEquals(1, state.get().getState());
        assertEquals(1, shadowOf(alarm).getResultIntent().getIntExtra("alarmtype", -1));

        // PIR on: state 2, handed back as alarm type 2
        alarm = open(103, R.id.lay_alarm_type_setting, DeviceAlarmTypeSettingActivity2.class);
        tap(alarm, R.id.pir_alarm_switch);
        tap(alarm, R.id.btn_common_title_next);
        camera.xmGetAlarmSwitchState(state);
        assertEquals(2, state.get().getState());
        assertEquals(2, shadowOf(alarm).getResultIntent().getIntExtra("alarmtype", -1));
    }

    @Test
    public void hotspotPasswordMustMatchAndFollowTheRule() throws Exception {
        login("alice@example.com", "alice123");
        DeviceApSettingActivity ap = open(101, R.id.lay_ap_setting, DeviceApSettingActivity.class);
        EditText first = (EditText) ap.findViewById(R.id.et_reset_psw);
        EditText second = (EditText) ap.findViewById(R.id.et_reset_psw_re);
        // Each row holds the two entries and the name of the string resource expected in the
        // toast: first a mismatch, then a password too short for the rule.
        String[][] tries = {{"abcd1234", "abcd1235", "the_password_does_not_match"}, {"abc", "abc", "psw_format_error"}};
        for (String[] t : tries) {
            first.setText(t[0]);
            second.setText(t[1]);
            tap(ap, R.id.btn_makesure);
            // The expected message is looked up by resource name in the app's package.
            int message = ap.getResources().getIdentifier(t[2], "string", ap.getPackageName());
            assertEquals(ap.getString(message), ShadowToast.getTextOfLatestToast());
            // After a refused entry, the screen stays open.
            assertFalse(ap.isFinishing());
        }
        first.setText("abcd1234");
        second.setText("abcd1234");
        // Matching entries that follow the rule are accepted, and the screen closes.
        tap(ap, R.id.btn_makesure);
        assertTrue(ap.isFinishing());
    }

    /** A shared camera and the demo camera open none of the settings. */
    @Test
    public void sharedAndDemoCamerasAreRefused() throws Exception {
        int[] rows = {R.id.lay_led_setting, R.id.lay_view_setting, R.id.lay_lan_timezone_setting,
                R.id.lay_alarm_type_setting, R.id.lay_ap_setting};
        // The camera id is kept as a string in the array and parsed when used. The second case
        // logs in without credentials to reach the demo camera 900.
        String[][] cases = {{"bob@example.com", "bob12345", "101"}, {null, null, "900"}};
        for (String[] c : cases) {
            login(c[0], c[1]);
            for (int row : rows) {
                // No screen opens for any row, and each attempt shows the no-permission toast.
                assertNull(tapRow(Integer.parseInt(c[2]), row));
                assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_permission),
                        ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
