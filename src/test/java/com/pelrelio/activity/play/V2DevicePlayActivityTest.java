/*
 * Opens the play screen for a camera and drives it the way a user would, checking what the camera
 * plays through XmCloud.playing(). open() builds the intent with the camera's id and CameraInfo,
 * dragBack() turns minutes into a horizontal swipe on the timeline, and centre() reads back the
 * time under its centre. A Play whose file is null means live video; otherwise it names the
 * recording file and how far into it playback is, in percent. Looper time is advanced by hand to
 * let a recording finish or a retry timer fire.
 */
package com.pelrelio.activity.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nordaren.core.cloud.XmCloud;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.view.widget.timeline.ITimeLine;
import com.pelrelio.R;
import com.pelrelio.model.CameraInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The play screen as a user drives it: opened from the device list or from an alarm picture, the
 * timeline dragged and its day buttons tapped. What the camera plays is read from the camera
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class V2DevicePlayActivityTest {
    /**
     * Milliseconds in one minute.
     */
    private static final long MIN = 60 * 1000L;

    /**
     * Set by each test's login before open(), because open() looks the camera up in it.
     */
    private IXmSystem system;
    private V2DevicePlayActivity activity;

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private V2DevicePlayActivity open(int cameraId, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), V2DevicePlayActivity.class)
                .putExtra("ID", cameraId)
                .putExtra("DEVINFORMATION", new CameraInfo(system.xmFindDevice(cameraId)));
        // Extras from a test, such as the alarm's recording list, are added on top of the camera
        // id and info.
        if (extras != null) intent.putExtras(extras);
        activity = Robolectric.buildActivity(V2DevicePlayActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Null means the camera has no play session at all; a Play with a null file is live video.
     */
    private XmCloud.Play playing(int cameraId) {
        return XmCloud.of(system).playing(cameraId);
    }

    private View timeline() {
        return activity.findViewById(R.id.play_timeline);
    }

    /** Drags the timeline minutes back in time and lets go. */
    private void dragBack(long minutes) {
        View view = timeline();
        // The swipe assumes the timeline scale is 20 seconds per dp; for 35 minutes that is 2100 /
        // 20 = 105 dp, multiplied by the screen density, and moving right goes back in time.
        float dx = minutes * 60 / 20f * view.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Down, move and up all share one timestamp, so the timeline sees a single drag with no
        // fling speed before it is released.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10 + dx, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10 + dx, 20, 0));
        idle();
    }

    private long centre() {
        // toMillis(false) reads the Time with its daylight-saving flag as set.
        return ((ITimeLine) timeline()).getCenterTime().toMillis(false);
    }

    private static long start(XmRemoteFile file) {
        return file.getStartTime().toMillis(false);
    }

    private static long end(XmRemoteFile file) {
        return file.getEndTime().toMillis(false);
    }

    private List<XmRemoteFile> recordings(int cameraId, long fromMs, long toMs) {
        final List<XmRemoteFile> found = new ArrayList<>();
        Time from = new Time();
        from.set(fromMs);
        Time to = new Time();
        to.set(toMs);
        // Asks the SDK for the camera's recordings in that span; onErr leaves the list empty, and
        // the idle lets the answer arrive before the list is returned.
        system.xmGetRemoteDeviceListFromNet(cameraId, from, to, new OnXmListener<List<XmRemoteFile>>() {
            @Override
            public void onSuc(List<XmRemoteFile> files) {
                found.addAll(files);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
            }
        });
        idle();
        return found;
    }

    /** The colour in the middle of the video, as the screen draws it. */
    private int picture() {
        // Draws the video view into a bitmap of its own size, which needs native graphics mode to
        // give real pixels.
        View video = activity.findViewById(R.id.play_glview);
        Bitmap drawn = Bitmap.createBitmap(video.getWidth(), video.getHeight(), Bitmap.Config.ARGB_8888);
        video.draw(new Canvas(drawn));
        return drawn.getPixel(video.getWidth() / 2, video.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ownCameraPlaysLiveAndTheRecordingDraggedUnderTheCentre() throws Exception {
        system = PlayScreens.login("alice@example.com", "alice123");
        open(101, null);
        assertEquals("Living room", ((TextView) activity.findViewById(R.id.play_title)).getText().toString());
        // Right after opening, the camera plays live, so no recording file is set.
        assertNull(playing(101).file);
        int live = picture();
        assertNotEquals(Color.BLACK, live);

        dragBack(35);
        long centre = centre();
        XmCloud.Play play = playing(101);
        // After a 35-minute drag the playing file must cover the centre time.
        assertTrue(start(play.file) <= centre && centre < end(play.file));
        // The expected position is the share of the file before the centre: centre 3 minutes into
        // a 10-minute file gives 30, and a difference of 1 is allowed for rounding.
        int percent = (int) ((centre - start(play.file)) * 100 / (end(play.file) - start(play.file)));
        assertEquals(percent, play.percent, 1);
        assertNotEquals(Color.BLACK, picture());
        // The recording draws a picture different from the live one.
        assertNotEquals(live, picture());
    }

    @Test
    public void completedRecordingGoesOnToTheNext() throws Exception {
        system = PlayScreens.login("alice@example.com", "alice123");
        open(101, null);
        dragBack(35);
        XmCloud.Play play = playing(101);
        // The time still to play: for a 10-minute file at 30 percent that is 600000 * 70 / 100 =
        // 420000 ms.
        long rest = (end(play.file) - start(play.file)) * (100 - play.percent) / 100;

        // One second past the end lets the screen notice the file has finished and ask for the
        // next.
        ShadowLooper.idleMainLooper(rest + 1000, TimeUnit.MILLISECONDS);
        XmCloud.Play next = playing(101);
        // The next file starts where the finished one ended and is played from its start.
        assertEquals(end(play.file), start(next.file));
        assertEquals(0, next.percent);
    }

    @Test
    public void dayButtonsPlayTheSameTimeADayBackAndForward() throws Exception {
        system = PlayScreens.login("alice@example.com", "alice123");
        open(101, null);
        dragBack(35);
        // The centre is cut to whole seconds, which is the precision the day buttons can work
        // with.
        long centre = centre() / 1000 * 1000;

        activity.findViewById(R.id.left_btn).performClick();
        idle();
        XmRemoteFile file = playing(101).file;
        // The left button plays the file covering the same time 24 hours earlier, and the right
        // button then goes back to the day it started from.
        assertTrue(start(file) <= centre - 24 * 60 * MIN && centre - 24 * 60 * MIN <= end(file));

        activity.findViewById(R.id.right_btn).performClick();
        idle();
        file = playing(101).file;
        assertTrue(start(file) <= centre && centre <= end(file));
    }

    @Test
    public void fixedPointPlaysFromTheChosenDayAndTime() throws Exception {
        system = PlayScreens.login("alice@example.com", "alice123");
        open(101, null);
        Calendar point = Calendar.getInstance();
        // 26 hours back is a time on an earlier day, and seconds and milliseconds are cleared
        // because the pickers only set date, hour and minute.
        point.add(Calendar.HOUR_OF_DAY, -26);
        point.set(Calendar.SECOND, 0);
        point.set(Calendar.MILLISECOND, 0);

        activity.findViewById(R.id.ibtn_fixed_point).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Confirming the date dialog opens the time dialog, so each one is fetched as the latest
        // dialog after the step before it.
        date.updateDate(point.get(Calendar.YEAR), point.get(Calendar.MONTH), point.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(point.get(Calendar.HOUR_OF_DAY), point.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        XmCloud.Play play = playing(101);
        long at = point.getTimeInMillis();
        assertTrue(start(play.file) <= at && at < end(play.file));
        // The percent must equal the integer division exactly: the minute chosen in the time
        // dialog is where playback starts.
        assertEquals((at - start(play.file)) * 100 / (end(play.file) - start(play.file)), play.percent);
    }

    @Test
    public void demoAndSharedCamerasMayNotLeaveLive() throws Exception {
        String refused = RuntimeEnvironment.getApplication().getString(R.string.you_do_not_have_this_permission);
        // Null account and password log in as the demo user, whose camera 900 stays on live video
        // with a refusal toast when asked to go a day back.
        system = PlayScreens.login(null, null);
        open(900, null);
        assertNull(playing(900).file);
        activity.findViewById(R.id.left_btn).performClick();
        idle();
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertNull(playing(900).file);

        // shared by alice without playback: its own name, no fixed point, the timeline stays live
        system = PlayScreens.login("bob@example.com", "bob12345");
        open(101, null);
        assertEquals("Living room", ((TextView) activity.findViewById(R.id.play_title)).getText().toString());
        // A camera shared without playback hides the fixed-point button, and dragging its timeline
        // leaves it live.
        assertEquals(View.GONE, activity.findViewById(R.id.ibtn_fixed_point).getVisibility());
        dragBack(35);
        assertNull(playing(101).file);
    }

    @Test
    public void zoneWithoutRecordingsGoesOnToTheNextRecording() throws Exception {
        system = PlayScreens.login("alice@example.com", "alice123");
        open(101, null);
        // Three days back (3 * 24 * 60 minutes) lands where the camera has no recordings, which
        // the toast reports while live video stays on.
        dragBack(3 * 24 * 60);
        long centre = centre();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.the_current_position_does_not_play_back_the_file),
                ShadowToast.getTextOfLatestToast());
        assertNull(playing(101).file);

        // After three seconds the screen moves on to the first recording after the centre and
        // plays it from its start.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        XmCloud.Play play = playing(101);
        assertTrue(start(play.file) > centre);
        assertEquals(0, play.percent);
    }

    @Test
    public void cameraWithoutCardStaysLiveAndOfflineCameraTellsSo() throws Exception {
        system = PlayScreens.login("alice@example.com", "alice123");
        open(103, null);
        dragBack(30);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.the_current_position_does_not_play_back_the_file),
                ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(playing(103).file);
        // Camera 103 has nothing to play back: after the retry time it is still live and the
        // timeline is back within one minute of now.
        assertEquals(System.currentTimeMillis(), centre(), (double) MIN);

        // Opening the offline camera 102 fails at once with the live-play error toast and leaves
        // no play session.
        open(102, null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.realplay_failed),
                ShadowToast.getTextOfLatestToast());
        assertNull(playing(102));
    }

    @Test
    public void openedFromAnAlarmStartsInTheAlarmsRecording() throws Exception {
        system = PlayScreens.login("alice@example.com", "alice123");
        // The alarm is set 25 minutes in the past, and the recordings from 20 seconds before it to
        // 30 seconds after it are fetched as the alarm screen would pass them.
        long alarm = System.currentTimeMillis() - 25 * MIN;
        ArrayList<XmRemoteFile> files = new ArrayList<>(recordings(101, alarm - 20000, alarm + 30000));
        Intent extras = new Intent()
                .putParcelableArrayListExtra("ListRemoteFile", files)
                .putExtra("PlayRemoteFile", 0)
                .putExtra("RemoteBeginTime", alarm)
                .putExtra("RemoteEndTime", alarm + 10000)
                .putExtra("PlayRemotePos", 40);

        open(101, extras);
        XmCloud.Play play = playing(101);
        assertEquals(files.get(0).getFileName(), play.file.getFileName());
        // The screen starts in the first file of the list at the given position of 40, not live
        // and not at the alarm time.
        assertEquals(40, play.percent);
    }
}
