/*
 * Drives the alarm switch list, the area editor and the alarm picture screen through Robolectric,
 * on a fresh SDK that each test logs into. login registers a listener that collects every alarm
 * reaching the account into the alarms list, and alarm() later picks one out of it by camera and
 * start time. open() keeps each activity controller in the static screens list so that
 * closeScreens can take every screen down after the test. Every user step is followed by running
 * the main looper, because the SDK's answers and the screens' updates arrive as posted messages.
 * The picture tests store the alarm in the alarm DAO before opening the screen, as the alarm list
 * does, because the screen's later path and delete steps work on that stored row.
 */
package com.pelrelio.activity.alarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.sysInterface.IXmSystem;
import com.pelrelio.Answer;
import com.pelrelio.FreshApp;
import com.pelrelio.R;
import com.pelrelio.activity.device.DeviceAlarmTypeSettingActivity2;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.db.DaoManager;
import com.pelrelio.db.FreshDatabase;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.model.AlarmHolder;
import com.pelrelio.monitor.DeviceMonitor;
import com.pelrelio.monitor.ServiceRegistry;
import com.pelrelio.myutil.TimeUtils;
import com.pelrelio.myutil.storage.PathUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The alarm settings, the alarm area and the alarm picture as a user drives them, against the
 * seeded cameras: alice's 101 (firmware past checks 3 and 4, a card, recordings), 102 (offline)
 * and 103 (older firmware, no card); bob's 201 (fire camera, pictures locked with "porch888").
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmScreensTest {

    /**
     * JUnit applies this rule around every test method in the class.
     */
    @Rule
    public FreshDatabase freshDatabase = new FreshDatabase();

    /**
     * Filled only by the listener that login registers. JUnit builds a new instance for each test
     * method, so each test starts with an empty list.
     */
    private final List<XmAlarm> alarms = new ArrayList<>();
    /**
     * Static because the static helpers open() and alarmSettings() add to it. closeScreens empties
     * it, so no controller carries over into the next test.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** The screens close, as the user leaves them, so none hears a later test's cameras. */
    @After
    public void closeScreens() {
        // Pause, stop and destroy follow the real lifecycle order. That matters for the main
        // screen, which one test leaves resumed after restarting it.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        // Without this, the next test would try to destroy controllers that are already destroyed.
        screens.clear();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume. The idle that follows lets
        // the SDK answers requested during those steps reach the views before the caller reads
        // them.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        idle();
        return controller.get();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * As in a new process: a fresh SDK, the app's folders and device monitor, and the account
     * logged in; the alarms reaching the account are kept.
     */
    private IXmSystem login(String account, String password) throws Exception {
        // A new SDK instance per login, so nothing carries over from an earlier test's session.
        IXmSystem system = FreshApp.newSdk();
        PathUtil.init(RuntimeEnvironment.getApplication());
        new DeviceMonitor(RuntimeEnvironment.getApplication()).init();
        // Registered before the login call and the idle after it, so alarms delivered while the
        // looper runs the login's answers are recorded.
        system.xmGetSysEventDistributor().registerOnAlarmListener(new XmSysEvent.OnAlarmListener() {
            @Override
            public void onAlarm(XmAlarm alarm) {
                alarms.add(alarm);
            }
        });
        // The Answer passed here is never read; the idle that follows lets the login finish on the
        // main looper.
        system.xmAmazonLogin(account, password, "", 0, new Answer<>());
        idle();
        return system;
    }

    // ---- alarm settings and area

    private static AlarmAreaSetActivity alarmSettings() {
        return open(AlarmAreaSetActivity.class, new Intent(RuntimeEnvironment.getApplication(), AlarmAreaSetActivity.class));
    }

    /** The camera's row as the list shows it now. */
    private static View row(AlarmAreaSetActivity screen, String name) {
        // Looks the row up in the settings list, matching on its name field.
        return row((ListView) screen.findViewById(R.id.lv_device_alarmset), R.id.tv_alarmset_name, name);
    }

    /**
     * The adapter builds each row fresh, with no view to reuse, so the result reflects the
     * adapter's data at the moment of the call. Returns null when no row's name text equals the
     * given name.
     */
    private static View row(ListView list, int nameId, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(nameId)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** The alarm button's image on the camera's row of the main screen. */
    private static int alarmIcon(ActivityController<V2MainActivity> main, String name) {
        View row = row((ListView) main.get().findViewById(R.id.lv_device), R.id.dev_name, name);
        // getCreatedFromResId yields the drawable's resource id, so the caller can compare it with
        // R.drawable constants.
        return shadowOf(((ImageView) row.findViewById(R.id.dev_alarm_switch)).getDrawable()).getCreatedFromResId();
    }

    private static void tap(View row, int id) {
        // Idling after the click lets the SDK round trip that the click starts finish before the
        // next assertion.
        row.findViewById(id).performClick();
        idle();
    }

    @Test
    public void switchingAlarmOffAndOnWritesTheCameraAndTellsTheApp() throws Exception {
        IXmSystem system = login("alice@example.com", "alice123");
        // The main screen is built directly and added to screens by hand, so closeScreens tears it
        // down with the rest.
        ActivityController<V2MainActivity> main = Robolectric.buildActivity(V2MainActivity.class).setup();
        screens.add(main);
        idle();
        assertEquals(R.drawable.alarm_switch_on, alarmIcon(main, "Living room"));
        AlarmAreaSetActivity screen = alarmSettings();
        // Pausing and stopping the main screen puts it behind the settings screen, as on a phone.
        // The icon checked further down therefore has to change while the main screen is stopped.
        main.pause().stop();
        assertTrue(((CheckBox) row(screen, "Living room").findViewById(R.id.cb_alarmset_switch)).isChecked());
        // Garage is the offline camera 102, so its switch cannot be used at all.
        assertFalse(row(screen, "Garage").findViewById(R.id.cb_alarmset_switch).isEnabled());

        // firmware past check 4: the mode array off
        tap(row(screen, "Living room"), R.id.cb_alarmset_switch);
        Answer<XmAlarmInfo> state = new Answer<>();
        system.xmGetInfoManager(101).xmGetSwitchAlarmState(state);
        // new int[16] is sixteen zeros: every entry of the mode array is cleared.
        assertArrayEquals(new int[16], state.get().getMode());
        // The switch change is the first broadcast the app sends in this test, so index 0 is the
        // switch change.
        Intent told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.xm.alarmswitchchange", told.getAction());
        assertEquals(101, told.getIntExtra("cameraId", 0));
        assertFalse(((CheckBox) row(screen, "Living room").findViewById(R.id.cb_alarmset_switch)).isChecked());
        // The main screen's icon has already changed, even though that screen was stopped
        // throughout.
        assertEquals(R.drawable.alarm_switch_off, alarmIcon(main, "Living room"));

        // on again: the alarm types, then the area, and the camera alarms and says so
        tap(row(screen, "Living room"), R.id.cb_alarmset_switch);
        // Turning the switch on does not write the camera at once; it first starts the alarm type
        // screen for a result.
        ShadowActivity.IntentForResult types = shadowOf(screen).getNextStartedActivityForResult();
        DeviceAlarmTypeSettingActivity2 typeScreen = open(DeviceAlarmTypeSettingActivity2.class, types.intent);
        typeScreen.findViewById(R.id.normal_alarm_switch).performClick();
        typeScreen.findViewById(R.id.btn_common_title_next).performClick();
        idle();
        // Robolectric does not route results between separately built activities, so the type
        // screen's result code and intent are handed to the settings screen by hand.
        shadowOf(screen).receiveResult(types.intent, shadowOf(typeScreen).getResultCode(), shadowOf(typeScreen).getResultIntent());
        idle();
        // Once the settings screen has the type result, it starts the area editor next, and its
        // done button completes the switch-on.
        Intent area = shadowOf(screen).getNextStartedActivityForResult().intent;
        open(AlarmAreaSetDetailActivity.class, area).findViewById(R.id.btn_area_done).performClick();
        idle();
        Answer<XmAlarmInfo> on = new Answer<>();
        system.xmGetInfoManager(101).xmGetAlarmSwitchState(on);
        assertEquals(1, on.get().getState());
        // A newly opened settings screen reads the state back from the camera, so this checks the
        // stored state, not just the old screen's checkbox.
        assertTrue(((CheckBox) row(alarmSettings(), "Living room").findViewById(R.id.cb_alarmset_switch)).isChecked());
        // back on the main screen, the row reads the alarm again
        main.restart().start().resume();
        idle();
        assertEquals(R.drawable.alarm_switch_on, alarmIcon(main, "Living room"));

        // older firmware: the single state off
        tap(row(screen, "Hallway"), R.id.cb_alarmset_switch);
        Answer<XmAlarmInfo> old = new Answer<>();
        system.xmGetInfoManager(103).xmGetAlarmSwitchState(old);
        assertEquals(0, old.get().getState());
    }

    @Test
    public void accountWithoutOwnCamerasIsLeftWithoutLoading() throws Exception {
        // This account owns no cameras.
        login("carol@example.com", "carol123");
        AlarmAreaSetActivity screen = alarmSettings();
        // With no cameras, the list gives way to the empty layout.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lay_dev_none).getVisibility());
        ((DeviceMonitor) ServiceRegistry.get(DeviceMonitor.TAG_DEV_MONITOR)).refresh();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void alarmTypesOpenOnlyWithAMemoryCard() throws Exception {
        login("alice@example.com", "alice123");
        AlarmAreaSetActivity screen = alarmSettings();

        // Hallway (103) has no memory card, so tapping its type field shows a failure toast and
        // starts nothing.
        tap(row(screen, "Hallway"), R.id.tv_alarmset_type);
        assertEquals(screen.getString(R.string.start_alert_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        tap(row(screen, "Living room"), R.id.tv_alarmset_type);
        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DeviceAlarmTypeSettingActivity2.class.getName(), opened.intent.getComponent().getClassName());
        // Both the extra and the request code carry the camera id, 101.
        assertEquals(101, opened.intent.getIntExtra("device_camera_id", 0));
        assertEquals(101, opened.requestCode);
    }

    private static void touch(View view, int action, float x, float y) {
        // The event's down time is 0 and its meta state is 0. The frame treats each call as a
        // separate step of one gesture.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycling after dispatch returns the event to the MotionEvent pool.
        event.recycle();
    }

    @Test
    public void areaDraggedOverThePictureIsSavedOnTheCamera() throws Exception {
        IXmSystem system = login("alice@example.com", "alice123");
        AlarmAreaSetActivity screen = alarmSettings();
        tap(row(screen, "Living room"), R.id.tv_alarmset_area);
        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        XmMotionParam param = (XmMotionParam) opened.intent.getSerializableExtra("param");
        // The first four values are the corners (160,120) and (480,360), as the comment below
        // reads them.
        assertArrayEquals(new int[]{160, 120, 480, 360, 50}, param.getRegion());

        AlarmAreaSetDetailActivity area = open(AlarmAreaSetDetailActivity.class, opened.intent);
        View frame = area.findViewById(R.id.dsv_area);
        // The editor's frame is 320 by 470 here, which fixes the scale used below.
        assertEquals(320, frame.getWidth());
        assertEquals(470, frame.getHeight());
        // the camera's area (160,120)-(480,360) of its 640x360 picture is (80,156)-(240,470) here;
        // the user drags it up by 94 px and right by 40 px
        touch(frame, MotionEvent.ACTION_DOWN, 160, 300);
        // The finger goes down at (160,300), inside the box, and moves to (200,206): 40 px right
        // and 94 px up.
        touch(frame, MotionEvent.ACTION_MOVE, 200, 206);
        touch(frame, MotionEvent.ACTION_UP, 200, 206);
        // The frame is drawn once onto a bitmap of its own size, as it would be after the drag,
        // before done is tapped.
        frame.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        area.findViewById(R.id.btn_area_done).performClick();
        idle();

        Answer<XmMotionParam> saved = new Answer<>();
        system.xmGetInfoManager(101).xmGetMotionParams(saved);
        // The frame is half the picture's width. So the dragged box's x edges, 80+40=120 and
        // 240+40=280, double back to 240 and 560; the fifth value stays 50.
        assertArrayEquals(new int[]{240, 47, 560, 288, 50}, saved.get().getRegion());
        assertTrue(area.isFinishing());
        // The editor finishes with result 100001.
        assertEquals(100001, shadowOf(area).getResultCode());
        // Passing 100001 back to the settings screen makes that screen finish as well.
        shadowOf(screen).receiveResult(opened.intent, 100001, null);
        assertTrue(screen.isFinishing());
    }

    // ---- alarm picture

    /** The alarm as the alarm list stores and opens it. */
    private static V2DownPicActivity openPicture(XmAlarm alarm) {
        // Copies the SDK alarm into a database row field by field and inserts it. The screen and
        // the later queryByRecordId checks then find the same stored alarm.
        DbXmAlarm row = new DbXmAlarm();
        row.setAlarmCode(alarm.getmAlarmCode());
        row.setAlarmType(alarm.getmAlarmType());
        row.setBeginTime(alarm.getmBeginTime());
        row.setEndTime(alarm.getmEndTime());
        row.setCameraId(alarm.getmCameraId());
        row.setClientId(alarm.getmClientId());
        row.setRecordId(alarm.getmRecordId());
        DaoManager.getAlarmDao(RuntimeEnvironment.getApplication()).insert(row);
        // The holder, the begin and end times and the camera id all come from the inserted row, so
        // the screen sees exactly what was stored.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), V2DownPicActivity.class)
                .putExtra("cur_alarm", new AlarmHolder(row, false))
                .putExtra("alarm_begin_time", row.getBeginTime())
                .putExtra("alarm_end_time", row.getEndTime())
                .putExtra("device_camera_id", row.getCameraId());
        return open(V2DownPicActivity.class, intent);
    }

    /** The camera's alarm that began minutes ago, as it reached the account: in wall-clock seconds. */
    private XmAlarm alarm(int cameraId, int minutesAgo) {
        long now = System.currentTimeMillis();
        // Adds the default zone's offset to the current time to get wall-clock seconds, then steps
        // back minutesAgo. For example, at UTC+8 the offset adds 28800 s, and 70 minutes subtracts
        // 4200 s.
        long begin = (now + TimeZone.getDefault().getOffset(now)) / 1000 - minutesAgo * 60L;
        for (XmAlarm alarm : alarms) {
            // Matches the first alarm of the camera whose start lies within 59 s of that time,
            // either way.
            if (alarm.getmCameraId() == cameraId && Math.abs(alarm.getmBeginTime() - begin) < 60) {
                return alarm;
            }
        }
        // Fails the test outright rather than returning null.
        throw new AssertionError("no alarm of " + cameraId + " " + minutesAgo + " minutes ago");
    }

    /** The camera has sent the whole picture. */
    private static void downloaded() {
        // Runs 400 ms of looper time. After the 300 ms run in the download test, that is enough
        // for the whole picture to arrive.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    private static ImageView preview(V2DownPicActivity screen) {
        RelativeLayout picture = screen.findViewById(R.id.fm_playJpg);
        for (int i = 0; i < picture.getChildCount(); i++) {
            // Compares classes exactly, so subclasses of ImageView among the children are skipped
            // and only a plain ImageView is taken.
            if (picture.getChildAt(i).getClass() == ImageView.class) {
                return (ImageView) picture.getChildAt(i);
            }
        }
        // Null when the layout holds no plain ImageView.
        return null;
    }

    private static String popupText() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The latest popup must still be showing before its result text is read.
        assertTrue(popup.isShowing());
        return ((TextView) popup.getContentView().findViewById(R.id.tv_result)).getText().toString();
    }

    private static void confirmDialog() {
        // Clicks the OK button of the latest dialog and then idles, so the confirmed action runs.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
        idle();
    }

    @Test
    public void pictureIsDownloadedRefreshedSharedAndDeleted() throws Exception {
        login("alice@example.com", "alice123");
        XmAlarm alarm = alarm(101, 70);
        V2DownPicActivity screen = openPicture(alarm);
        // the ring shows while the camera sends the picture's parts, and goes when it shows
        View ring = screen.findViewById(R.id.down_pic_progressbar);
        // After 300 ms the picture has not fully arrived: the ring still shows and the preview has
        // no drawable yet.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, ring.getVisibility());
        assertNull(preview(screen).getDrawable());
        downloaded();
        assertEquals(View.GONE, ring.getVisibility());
        // The stored picture is named after the alarm's record id, with the .jpg ending.
        File picture = new File(PathUtil.getPicDir(), alarm.getmRecordId() + ".jpg");
        assertTrue(picture.exists());
        // The alarm's database row now holds the picture's path.
        assertEquals(picture.getPath(), DaoManager.getAlarmDao(screen).queryByRecordId(alarm.getmRecordId()).getPath());
        assertEquals(View.VISIBLE, preview(screen).getVisibility());
        assertNotNull(preview(screen).getDrawable());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_share_and_delete).getVisibility());

        // refresh: a spoilt stored picture is fetched again from the camera
        FileOutputStream spoil = new FileOutputStream(picture);
        spoil.write(new byte[]{1, 2, 3});
        spoil.close();
        screen.findViewById(R.id.btn_refresh).performClick();
        downloaded();
        assertNotNull(BitmapFactory.decodeFile(picture.getPath()));
        // The refresh writes to the same file, so the stored path does not change.
        assertEquals(picture.getPath(), DaoManager.getAlarmDao(screen).queryByRecordId(alarm.getmRecordId()).getPath());

        screen.findViewById(R.id.imgbtn_share).performClick();
        // Sharing starts a chooser that wraps a SEND intent. The picture goes as a content URI of
        // the app's file provider authority.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.pelrelio.fileprovider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        screen.findViewById(R.id.imgbtn_delete).performClick();
        // Deleting asks first; the confirm removes the file and the row, sends a delete broadcast
        // as the last one, and finishes with result 101.
        confirmDialog();
        assertFalse(picture.exists());
        assertNull(DaoManager.getAlarmDao(screen).queryByRecordId(alarm.getmRecordId()));
        List<Intent> told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("ALARM_DELETE_ACTION", told.get(told.size() - 1).getAction());
        assertEquals(101, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void expiredAlarmIsNotAskedFor() throws Exception {
        login("alice@example.com", "alice123");
        XmAlarm alarm = alarm(101, 70);
        // Moves the start back a further 7*86400 = 604800 s, a week earlier than the alarm really
        // began.
        alarm.setmBeginTime(alarm.getmBeginTime() - 7 * 86400L);
        V2DownPicActivity screen = openPicture(alarm);
        // Within 200 ms the screen shows its expiry message in a popup, writes no file and offers
        // refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(screen.getString(R.string.alert_picture_downloading_failure_overficeday), popupText());
        assertFalse(new File(PathUtil.getPicDir(), alarm.getmRecordId() + ".jpg").exists());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_refresh).getVisibility());
    }

    /** An alarm's day is its wall-clock day; today is the phone's, here in UTC+8. */
    @Test
    public void expiryCountsTheAlarmsOwnDay() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is swapped for UTC+8 and restored in the finally block, so later tests
        // keep the JVM's own default.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            LocalDate today = LocalDate.now(ZoneId.of("Asia/Shanghai"));
            // Wall-clock 21:00 is encoded as if it were UTC. Read as an instant in UTC+8, it would
            // fall at 05:00 on the following day, so these two results only hold when the day is
            // taken from the wall-clock value itself. Six days back is expired; five days back is
            // not.
            assertTrue(TimeUtils.isExpired(today.minusDays(6).atTime(21, 0).toEpochSecond(ZoneOffset.UTC)));
            assertFalse(TimeUtils.isExpired(today.minusDays(5).atTime(21, 0).toEpochSecond(ZoneOffset.UTC)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void lockedPictureOpensWithThePassword() throws Exception {
        login("bob@example.com", "bob12345");
        V2DownPicActivity screen = openPicture(alarm(201, 15));
        // The picture from 201 arrives but cannot be shown without the camera's password.
        downloaded();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rev_encryption_psw).getVisibility());
        assertEquals(screen.getString(R.string.decryption_fail),
                ((TextView) screen.findViewById(R.id.tv_err)).getText().toString());
        // The preview keeps its place but is invisible while the password panel is up.
        assertEquals(View.INVISIBLE, preview(screen).getVisibility());

        ((EditText) screen.findViewById(R.id.ev_psw)).setText("porch888");
        screen.findViewById(R.id.encryption_down).performClick();
        idle();
        assertEquals(View.GONE, screen.findViewById(R.id.rev_encryption_psw).getVisibility());
        assertEquals(View.VISIBLE, preview(screen).getVisibility());
        assertNotNull(preview(screen).getDrawable());
    }

    /** A phone in UTC+8 reads the alarm's wall-clock seconds back to the instant. */
    @Test
    public void playOpensTheRecordingAroundTheAlarm() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The same zone swap as in the expiry test, restored even if an assertion fails.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            playAroundTheAlarm();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void playAroundTheAlarm() throws Exception {
        login("alice@example.com", "alice123");
        XmAlarm alarm = alarm(101, 70);
        V2DownPicActivity screen = openPicture(alarm);
        // Play asks for confirmation first; only after the confirm does the screen start the
        // player and finish.
        screen.findViewById(R.id.btn_play).performClick();
        idle();
        confirmDialog();

        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(V2DevicePlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(101, play.getIntExtra("ID", 0));
        List<XmRemoteFile> files = play.getParcelableArrayListExtra("ListRemoteFile");
        // PlayRemoteFile is an index into the ListRemoteFile list, naming the recording to play.
        XmRemoteFile file = files.get(play.getIntExtra("PlayRemoteFile", -1));
        // 10 s before the alarm (taken less the zone's offset), as a share of the recording holding it
        long aim = alarm.getmBeginTime() * 1000L - TimeZone.getDefault().getOffset(System.currentTimeMillis()) - 10000L;
        // The aim must fall within 60 s of 70 minutes and 10 s before now.
        assertEquals(System.currentTimeMillis() - 70 * 60000L - 10000L, aim, 60000.0);
        String title = ((TextView) screen.findViewById(R.id.tv_bar_title)).getText().toString();
        // The title shows the alarm's own instant, which is aim plus 10 s, in the app's month/day
        // and time format.
        assertEquals(new SimpleDateFormat("MM/dd/ HH:mm:ss", Locale.US).format(new Date(aim + 10000L)), title);
        long start = file.getStartTime().toMillis(false);
        long end = file.getEndTime().toMillis(false);
        // The chosen recording must contain the aimed moment.
        assertTrue(start <= aim && aim <= end);
        // The position is the aim's share of the recording, as a whole percentage with the
        // fraction dropped. For example, start 0, end 600000 and aim 150000 give 25.
        assertEquals((int) (1.0f * (aim - start) / (end - start) * 100.0f), play.getIntExtra("PlayRemotePos", -1));
        assertTrue(screen.isFinishing());
    }
}
