/*
 * Drives the main screen after a scripted login and checks its camera list, alarm list and album
 * rows. Each test seeds the database or picture folder, logs an account in through the host, opens
 * the activity with open() and reads rows through row(), which lays the list out so that every row
 * is built. Clicks are followed through clickAndNextActivity(), which reads the activity they
 * started from the application shadow. Native graphics mode lets the stored pictures decode, so
 * the tests can check a thumbnail's drawable and an image's bitmap width.
 */
package com.pelrelio.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrelio.AppHost;
import com.pelrelio.FreshApp;
import com.pelrelio.R;
import com.pelrelio.db.DaoManager;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.db.model.DbXmDevice;
import com.pelrelio.db.model.DbXmNewAlarm;
import com.pelrelio.model.AlarmHolder;
import com.pelrelio.model.CameraInfo;
import com.pelrelio.myutil.storage.PathUtil;
import com.pelrelio.widget.dialog.ConfirmDialog;
import com.pelrelio.widget.img.RoundImgView;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.util.JpgLock;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The main screen as a user meets it after login: the camera list, the alarm list and the album,
 * drawn as the start command draws (native graphics), so that their pictures are decoded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class V2MainActivityTest {
    /**
     * Gives each test a fresh application, so devices, alarms and files from one test never reach
     * the next.
     */
    @Rule
    public FreshApp freshApp = new FreshApp();

    /**
     * Owns the logged-in account, the SDK system and the looper used by every test; tearDown stops
     * it after the activity is gone.
     */
    private final AppHost host = new AppHost();
    private ActivityController<V2MainActivity> controller;

    /**
     * Runs the rest of the lifecycle so the activity lets go of what it registered before the host
     * stops; the controller is still null when a test failed before open().
     */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        host.stop();
    }

    private V2MainActivity open() {
        // setup() takes the activity through create, start, resume and visible, and the host is
        // then idled so work queued during start-up has run before the views are read.
        controller = Robolectric.buildActivity(V2MainActivity.class).setup();
        host.idle();
        return controller.get();
    }

    /** Lays the list out so that its rows exist, and gives the row showing that text. */
    private static View row(ListView list, int textId, String text) {
        // An exact 480 by 4000 pixel size is enough for the ListView to build every row of these
        // short lists, so rows that a phone screen would leave unbuilt can still be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Only built children are searched, so a row that exists in the adapter but was never laid
        // out is reported as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null && text.equals(view.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // Failing here, rather than returning null, stops the test at the row it expected instead
        // of at a later null dereference.
        throw new AssertionError("no row " + text);
    }

    private static int drawableOf(View row, int id) {
        // Reads the resource id that the image's drawable was inflated from, as the Robolectric
        // shadow recorded it, so the test can tell which icon a row shows.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The picture file that the row's image shows. */
    private static Bitmap picture(View row, int id) {
        // The cast holds only while the image shows a decoded file; it fails when the view still
        // shows a resource icon.
        return ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap();
    }

    private static String png(String path) throws Exception {
        // Every picture the tests create is this 8 by 8 PNG, even when the name ends in .jpg,
        // which is why later checks expect a decoded width of 8.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return path;
    }

    private Intent clickAndNextActivity(View view) {
        // performClick returns true only when a click listener was set, so this also proves the
        // control is wired.
        assertTrue(view.performClick());
        // The started-activity queue is consumed as it is read, and null means the click opened no
        // screen, as for a dialog or a refused action.
        return shadowOf(host.app).getNextStartedActivity();
    }

    @Test
    public void cameraRowsShowNameSharerStateThumbnailAndIcons() throws Exception {
        // The thumbnail is stored for camera 201 under the second account's user id before login,
        // so the list can show it as soon as the cameras arrive.
        DbXmDevice porch = new DbXmDevice();
        porch.setUserId(1002);
        porch.setCameraId(201);
        // The parent of the picture folder is used, so the thumbnail is found by its stored path
        // rather than by living next to the album's pictures.
        porch.setTinyImgFilePath(png(PathUtil.getPicDir() + "/../porch.png"));
        DaoManager.getDeviceDao(host.app).insert(porch);
        host.login("bob@example.com", "bob12345");
        ListView list = open().findViewById(R.id.lv_device);

        View shared = row(list, R.id.dev_name, "Living room");
        // The sharer's address is shown masked, and non-breaking spaces in the text are turned
        // into plain spaces before comparing.
        assertEquals("Shared by ali****@example.com",
                ((TextView) shared.findViewById(R.id.dev_from_user)).getText().toString().replace('\u00a0', ' '));
        assertEquals("Online", ((TextView) shared.findViewById(R.id.dev_online_text)).getText().toString());
        assertEquals(View.GONE, shared.findViewById(R.id.iv_another_server).getVisibility());
        // Reads which switch icon the row chose from the camera's alarm state.
        assertEquals(R.drawable.alarm_switch_on, drawableOf(shared, R.id.dev_alarm_switch));

        View own = row(list, R.id.dev_name, "Porch");
        assertEquals(View.GONE, own.findViewById(R.id.dev_from_user).getVisibility());
        assertEquals(View.VISIBLE, own.findViewById(R.id.dev_shakemashine).getVisibility());
        // The thumbnail frame holds a RoundImgView as its first child, and a non-null drawable
        // there means the stored picture was decoded.
        View thumbnail = ((FrameLayout) own.findViewById(R.id.dev_thumbnail_fram)).getChildAt(0);
        assertTrue(thumbnail instanceof RoundImgView);
        assertNotNull(((RoundImgView) thumbnail).getDrawable());

        // the alarm settings screen turns Porch's alarm off and says so
        XmAlarmInfo off = new XmAlarmInfo();
        // A mode array of 16 zeros switches the alarm off; the screen only learns of it through
        // the broadcast that follows.
        off.setMode(new int[16]);
        host.system.xmGetInfoManager(201).xmSetSwitchAlarmState(off, host);
        host.idle();
        // The broadcast carries the camera id; the row is fetched again afterwards, so the check
        // reads whichever row view the list has after it redraws.
        host.app.sendBroadcast(new Intent("com.xm.alarmswitchchange").putExtra("cameraId", 201));
        host.idle();
        assertEquals(R.drawable.alarm_switch_off, drawableOf(row(list, R.id.dev_name, "Porch"), R.id.dev_alarm_switch));
    }

    @Test
    public void cameraActionsOpenTheirScreens() throws Exception {
        host.login("alice@example.com", "alice123");
        ListView list = open().findViewById(R.id.lv_device);
        View living = row(list, R.id.dev_name, "Living room");

        // Each action button is clicked on the same Living room row, and each started intent is
        // checked for its target screen and the camera id (101) that it carries.
        Intent play = clickAndNextActivity(living.findViewById(R.id.dev_play));
        assertEquals("com.pelrelio.activity.play.V2DevicePlayActivity", play.getComponent().getClassName());
        assertEquals(101, play.getIntExtra("ID", 0));
        assertEquals(101, ((CameraInfo) play.getSerializableExtra("DEVINFORMATION")).getDevice().getmCameraId());

        Intent share = clickAndNextActivity(living.findViewById(R.id.dev_share));
        assertEquals("com.pelrelio.activity.device.ShareDeviceActivity", share.getComponent().getClassName());
        assertEquals(101, share.getIntExtra("cameraid", 0));
        assertEquals("a1b2c3d4e5f6", share.getStringExtra("uuid"));

        Intent setting = clickAndNextActivity(living.findViewById(R.id.dev_setting));
        assertEquals("com.pelrelio.activity.device.DeviceSettingActivity", setting.getComponent().getClassName());
        assertEquals(101, setting.getIntExtra("device_camera_id", 0));

        Intent alarm = clickAndNextActivity(living.findViewById(R.id.dev_alarm_switch));
        assertEquals("com.pelrelio.activity.alarm.AlarmAreaSetActivity", alarm.getComponent().getClassName());

        // the offline Garage sits on another server and offers reset instead of settings
        View garage = row(list, R.id.dev_name, "Garage");
        assertEquals("Offline", ((TextView) garage.findViewById(R.id.dev_online_text)).getText().toString());
        assertEquals(View.VISIBLE, garage.findViewById(R.id.iv_another_server).getVisibility());
        // For a camera on another server the settings button starts no screen.
        assertNull(clickAndNextActivity(garage.findViewById(R.id.dev_setting)));

        // delete asks first, then the camera leaves the account and the list
        assertNull(clickAndNextActivity(row(list, R.id.dev_name, "Hallway").findViewById(R.id.dev_delete)));
        // Delete starts no screen but shows this confirm dialog, and only its OK button removes
        // the camera.
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_confirm_ok).performClick();
        host.idle();
        assertNull(host.system.xmFindDevice(103));
        // Three cameras were listed before Hallway (103) was removed, so two rows remain.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void alarmRowShowsTheStoredAlarmAndOpensItsPicture() throws Exception {
        host.login("alice@example.com", "alice123");
        IAlarmDao alarmDao = DaoManager.getAlarmDao(host.app);
        alarmDao.remove(alarmDao.queryAllByUserId(1001)); // those the cameras raised at login
        DaoManager.getNewAlarmDao(host.app).deleteAll(1001);
        // Record 77 is stored for camera 103, so the row shows that camera's name; its times are
        // in seconds, as the formatted begin time shows.
        DbXmAlarm alarm = new DbXmAlarm();
        alarm.setRecordId(77);
        alarm.setClientId(1001);
        alarm.setCameraId(103);
        alarm.setAlarmType(42);
        alarm.setBeginTime(1700000000L);
        alarm.setEndTime(1700000010L);
        alarm.setPath(png(PathUtil.getPicDir() + "/77.jpg")); // downloaded on the picture screen
        alarmDao.insert(alarm);
        // This mark matches the alarm's user, camera, times and record id, which is what makes the
        // row show its new-alarm badge.
        DbXmNewAlarm mark = new DbXmNewAlarm();
        mark.setUserId(1001);
        mark.setCameraId(103);
        mark.setBeginTime(1700000000L);
        mark.setEndTime(1700000010L);
        mark.setRecordId(77);
        DaoManager.getNewAlarmDao(host.app).insert(mark);

        V2MainActivity activity = open();
        // The alarm list stays hidden until its tab is tapped.
        activity.findViewById(R.id.tab_alarm).performClick();
        ListView list = activity.findViewById(R.id.lv_alarm);
        assertEquals(View.VISIBLE, list.getVisibility());
        // A count of one shows the alarms raised at login were removed and only record 77 is
        // listed.
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, R.id.item_alarm_devicename, "Hallway");
        assertEquals("Fire alarm", ((TextView) row.findViewById(R.id.item_alarm_type)).getText().toString());
        assertEquals("11/14/2023 22:13:20", ((TextView) row.findViewById(R.id.item_alarm_begintime)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_new_alarm).getVisibility());
        // A width of 8 means the row decoded the PNG stored as the alarm's path rather than
        // showing a default icon.
        assertEquals(8, picture(row, R.id.item_alarm_view).getWidth());

        // The click has to open the picture screen with the alarm, its begin and end times and its
        // camera, and it clears the camera's new-alarm marks.
        assertTrue(list.performItemClick(row, 0, 0));
        Intent picture = shadowOf(host.app).getNextStartedActivity();
        assertEquals("com.pelrelio.activity.alarm.V2DownPicActivity", picture.getComponent().getClassName());
        AlarmHolder holder = (AlarmHolder) picture.getSerializableExtra("cur_alarm");
        assertEquals(77, holder.getAlarm().getRecordId());
        assertEquals(1700000000L, picture.getLongExtra("alarm_begin_time", 0));
        assertEquals(1700000010L, picture.getLongExtra("alarm_end_time", 0));
        assertEquals(103, picture.getIntExtra("device_camera_id", 0));
        // once seen, the alarm is no longer new
        assertTrue(DaoManager.getNewAlarmDao(host.app).queryAll(1001, 103).isEmpty());

        // a later alarm with a locked picture, given the row that showed 77's picture
        DbXmAlarm newer = new DbXmAlarm();
        newer.setRecordId(78);
        newer.setClientId(1001);
        newer.setCameraId(103);
        newer.setBeginTime(1700000100L);
        newer.setPath(PathUtil.getPicDir() + "/78.jpg");
        try (FileOutputStream out = new FileOutputStream(newer.getPath())) {
            // The new alarm's file holds 64 zero bytes wrapped by JpgLock, so it is a picture the
            // row can't simply decode.
            out.write(JpgLock.lock(new byte[64], JpgLock.KIND_SECURITY, "secret"));
        }
        alarmDao.insert(newer);
        // Pausing and resuming makes the screen reload its alarms, which brings in record 78.
        controller.pause().resume();
        host.idle();
        // Passing the old row as the recycled view checks that the adapter resets it, so 77's
        // picture doesn't stay on a row for a locked file.
        View locked = list.getAdapter().getView(1, row, list);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.iv_locked).getVisibility());
        // A locked picture shows the lock icon and the default camera image in place of the file.
        assertEquals(R.drawable.camera_offline_default, drawableOf(locked, R.id.item_alarm_view));
    }

    @Test
    public void albumGroupsPicturesAndVideosByDayAndPlaysThem() throws Exception {
        String dir = PathUtil.getPicDir();
        // The album reads the picture folder: a picture and a video of today, an older picture and
        // a text file.
        png(dir + "/today.jpg");
        File video = new File(dir + "/clip.mp4");
        new FileOutputStream(video).close();
        File old = new File(png(dir + "/old.jpg"));
        // Three days of 86400000 ms each put old.jpg in a different day group from today's files.
        assertTrue(old.setLastModified(System.currentTimeMillis() - 3 * 86400000L));
        // The text file has to be left out, which the count of 5 confirms.
        new File(dir + "/notes.txt").createNewFile();
        host.login("alice@example.com", "alice123");

        V2MainActivity activity = open();
        activity.findViewById(R.id.tab_photo).performClick();
        ListView list = activity.findViewById(R.id.lv_photo);
        // Five entries: today's header and two files, then the older day's header and its one
        // picture; notes.txt has no entry.
        assertEquals(5, list.getAdapter().getCount());
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        row(list, R.id.tv_group_date, day); // today's header, then its two files
        assertTrue(list.getAdapter().getItem(3) instanceof DateGroupItem);
        // The two files of today may come in either order, so the video's position is read from
        // the adapter item at 1.
        int videoAt = ((PhotoItem) list.getAdapter().getItem(1)).isVideo ? 1 : 2;
        // With every row laid out from the top, child indexes equal adapter positions, so the
        // video row is the child at videoAt and the picture row the child at 3 - videoAt.
        View clip = list.getChildAt(videoAt);
        // The count text checked here is the one inside the video's row.
        assertEquals("2 photos", ((TextView) clip.findViewById(R.id.tv_photo_count_str)).getText().toString());
        assertEquals(View.VISIBLE, clip.findViewById(R.id.pic_video).getVisibility());
        assertEquals(View.GONE, list.getChildAt(3 - videoAt).findViewById(R.id.pic_video).getVisibility());
        assertEquals(8, picture(list.getChildAt(3 - videoAt), R.id.lay_pic_vid).getWidth());

        // Clicking the video opens the file player with its full path and file type 1.
        list.performItemClick(null, videoAt, 0);
        Intent play = shadowOf(host.app).getNextStartedActivity();
        assertEquals("com.pelrelio.activity.fileplay.V2FilePlayActivity", play.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), play.getStringExtra("INTENT_KEY_FILENAME"));
        assertEquals(1, play.getIntExtra("INTENT_KEY_FILETYPE", 0));

        // Position 4 is the older day's only picture, which the player receives as file type 2.
        list.performItemClick(null, 4, 0);
        play = shadowOf(host.app).getNextStartedActivity();
        assertEquals(old.getAbsolutePath(), play.getStringExtra("INTENT_KEY_FILENAME"));
        assertEquals(2, play.getIntExtra("INTENT_KEY_FILETYPE", 0));
    }
}
