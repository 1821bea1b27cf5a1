/*
 * Drives a 360 by 56 pixel TimeLineView with made-up touch events and canvas draws, and records
 * every listener callback as a short string in calls, so each step can compare the exact sequence
 * it caused. Tests let the main looper run the view's startup, load recordings with
 * setTimeSegments, move the centre with seekTo or drags, and check which listener fired and with
 * what times. Expected times are built from local midnight with day(), so the expected strings
 * follow the current date and time zone of the test run.
 */
package com.nordaren.core.view.widget.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimeLineViewTest {
    /**
     * One minute in milliseconds.
     */
    private static final long MIN = 60 * 1000L;
    /**
     * Every listener appends here. takeCalls hands the list over and empties it, so each check
     * sees only the calls made since the previous check.
     */
    private final List<String> calls = new ArrayList<>();
    private TimeLineView view;
    /**
     * Pixels for one minute of timeline. Drags are written as minutes times this, and a negative
     * distance moves the centre later: -15 * pxPerMin moves it 15 minutes forward.
     */
    private float pxPerMin;

    /**
     * Wraps epoch milliseconds in a Time, the type the view's API takes and reports.
     */
    private static Time time(long millis) {
        Time t = new Time();
        t.set(millis);
        return t;
    }

    /** Local midnight daysAgo days back, plus hours. */
    private static long day(int daysAgo, int hours) {
        Calendar c = Calendar.getInstance();
        // The hour is set after stepping back the day, so day(1, 14) is 14:00 yesterday and day(0,
        // 0) is today's midnight.
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hours);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Down, move and up share one timestamp and y, and only x moves by dx. A dx of 0 is a tap.
     */
    private void drag(float dx) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100 + dx, 20, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100 + dx, 20, 0));
    }

    private List<String> takeCalls() {
        List<String> taken = new ArrayList<>(calls);
        calls.clear();
        return taken;
    }

    @Before
    public void setUp() {
        // A real activity gives the view a context with display metrics. All listeners are set
        // before any test runs the looper, so the callbacks the view queues at startup are
        // recorded.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new TimeLineView(activity, null);
        pxPerMin = activity.getResources().getDisplayMetrics().density * 3; // 20 s a dp
        view.setOnInitTimeFinishListener(new OnInitTimeFinishListener() {
            public void onInitTimeFinish() { calls.add("init"); }
        });
        view.setOnEnterNosignZoneListener(new OnEnterNosignZoneListener() {
            public void onEnterNosignZone(Time start, Time end) {
                calls.add("zone " + start.toMillis(false) + "-" + end.toMillis(false));
            }
        });
        view.setOnEnterRealTimeListener(new OnEnterRealTimeListener() {
            public void onEnterRealTime() { calls.add("real"); }
        });
        view.setOnEnterPlaybackListener(new OnEnterPlaybackListener() {
            public void onEnterPlayback(TimeSegment segment, int done) {
                calls.add("play " + segment.start.toMillis(false) + " " + done);
            }
        });
        view.setOnEnterNoFilePointListener(new OnEnterNoFilePointListener() {
            public void onEnterNoFilePoint(Time t) { calls.add("nofile " + t.toMillis(false)); }
        });
        view.setOnCtrlLifeListener(new OnCtrlLifeListener() {
            public void onCtrlStart() { calls.add("ctrlStart"); }
            public void onCtrlEnd() { calls.add("ctrlEnd"); }
        });
        view.setOnScrollToTimeEndListener(new OnScrollToTimeEndListener() {
            public void onScrollToTimeEnd(Time t) { calls.add("end " + t.toMillis(false)); }
        });
        // Exactly 360 by 56 pixels puts the centre at x 180, which the rectangle checks below use.
        view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(56, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 360, 56);
    }

    @Test
    public void startsAtNowAndAsksForTodayUpToNow() {
        // before is taken before the looper runs, so the asked end time can be bounded from both
        // sides.
        long before = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("init", calls.get(0));
        // The second call is the no-signal zone asked for at startup. substring(5) removes the
        // "zone " prefix and the two millisecond values are split at the dash.
        String[] zone = calls.get(1).substring(5).split("-");
        // The start is today's midnight, compared in whole seconds. The end lies between the
        // test's start cut down to whole seconds and the current time.
        assertEquals(day(0, 0) / 1000, Long.parseLong(zone[0]) / 1000);
        long end = Long.parseLong(zone[1]);
        assertTrue(end >= before / 1000 * 1000 && end <= System.currentTimeMillis());
        assertEquals(2, calls.size());
    }

    @Test
    public void whereADragEndsTellsOneListener() {
        shadowOf(Looper.getMainLooper()).idle();
        calls.clear();
        // One half-hour recording from 11:00 yesterday, inside a loaded range of 10:00 to 14:00
        // yesterday. Seeking to its start only reports where scrolling ended.
        long seg = day(1, 11);
        view.setTimeSegments(Collections.singletonList(new TimeSegment(time(seg), time(seg + 30 * MIN))),
                time(day(1, 10)), time(day(1, 14)));
        view.seekTo(time(seg));
        assertEquals(Arrays.asList("end " + seg), takeCalls());

        drag(-15 * pxPerMin); // 11:15, half through the recording
        // A drag brackets its callbacks with ctrlStart and ctrlEnd, then reports what lies under
        // the centre and finally the time it ended at. done is the share of the recording behind
        // the centre in percent: 15 of 30 minutes gives 50.
        assertEquals(Arrays.asList("ctrlStart", "ctrlEnd", "play " + seg + " 50", "end " + (seg + 15 * MIN)), takeCalls());
        drag(-30 * pxPerMin); // 11:45, loaded but no recording
        // get(2) skips ctrlStart and ctrlEnd and picks the listener chosen by where the centre
        // landed.
        assertEquals("nofile " + (seg + 45 * MIN), takeCalls().get(2));
        drag(-150 * pxPerMin); // 14:15, past the loaded range: the rest of that day is asked for
        // The zone asked for runs from the end of the loaded range to the following midnight, not
        // from the time the drag landed on.
        assertEquals("zone " + day(1, 14) + "-" + day(0, 0), takeCalls().get(2));

        // Once the asked zone arrives, the centre is placed in it.
        view.setTimeSegments(Collections.singletonList(new TimeSegment(time(day(1, 14)), time(day(1, 15)))),
                time(day(1, 14)), time(day(0, 0)));
        // Loading the zone places the centre through the looper. 14:15 in a 14:00 to 15:00
        // recording is 25 percent done, and no other call follows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("play " + day(1, 14) + " 25"), takeCalls());

        // Past now is real time, and the centre stays at now.
        view.seekTo(time(System.currentTimeMillis() - 10 * MIN));
        calls.clear();
        drag(-20 * pxPerMin);
        assertEquals("real", takeCalls().get(2));
        assertTrue(view.getCenterTime().toMillis(false) <= System.currentTimeMillis());

        // A tap is no drag, and an untouchable timeline ignores drags.
        drag(0);
        view.setTouchable(false);
        drag(-15 * pxPerMin);
        // Neither the tap nor the drag on the untouchable view added a call, not even ctrlStart.
        assertEquals(0, calls.size());
    }

    @Test
    public void reportsTheLeftmostDrawnRecordingUntilTheListenerTakesIt() {
        long now = System.currentTimeMillis();
        final List<RectF> rects = new ArrayList<>();
        // The listener's answer. False leaves the report open, so the next draw reports again.
        final boolean[] take = {false};
        view.setOnFirstTimeRectDrawedListener(new OnFirstTimeRectDrawedListener() {
            public boolean onFirstTimeRectDrawed(RectF rect, TimeSegment segment) {
                rects.add(rect);
                return take[0];
            }
        });
        // Two recordings in the last hour, newest first. The leftmost drawn is the older one, and
        // with the centre at now on x 180 its left edge lies 40 minutes of pixels to the left. The
        // tolerance of one pixel absorbs the milliseconds between now and the draw.
        view.setTimeSegments(Arrays.asList(new TimeSegment(time(now - 20 * MIN), time(now - 10 * MIN)),
                new TimeSegment(time(now - 40 * MIN), time(now - 30 * MIN))), time(now - 60 * MIN), time(now));
        Canvas canvas = new Canvas(Bitmap.createBitmap(360, 56, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        assertEquals(180 - 40 * pxPerMin, rects.get(0).left, 1);
        assertEquals(180 - 30 * pxPerMin, rects.get(0).right, 1);
        // The second draw still reports, and its true answer stops the third one from reporting,
        // so two rectangles come from three draws.
        take[0] = true;
        view.draw(canvas);
        view.draw(canvas);
        assertEquals(2, rects.size());
    }
}
