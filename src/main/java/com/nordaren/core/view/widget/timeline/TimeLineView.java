/*
 * Draws the playback timeline and turns the user's drags into enter-listener calls. Recordings and
 * loaded ranges arrive through setTimeSegments and are read under the segments lock by drawing and
 * lookups. When a drag ends, enterCentre classifies the centre; if its time is not loaded, it asks
 * for the surrounding zone and sets waitingForZone. The next setTimeSegments that covers the
 * centre then posts a second enterCentre. seekTo, reset and a new drag all clear that wait, so a
 * late answer cannot fire an enter listener.
 */
package com.nordaren.core.view.widget.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

/**
 * Playback timeline at a fixed scale: one dp is SECONDS_PER_DP seconds, so a 360 dp wide view
 * shows two hours. The centre mark is the selected time; the user drags the axis under it. When a
 * drag ends, the centre tells one listener where it stopped: past now (real time), inside a
 * recording, in a loaded gap (no file) or in a zone not loaded yet.
 * Layout tag: com.nordaren.core.view.widget.timeline.TimeLineView
 */
public class TimeLineView extends View implements ITimeLine {
    /**
     * Fixed zoom: at density 2 one pixel is 10 s, so a 6 px finger move shifts the centre by a
     * minute.
     */
    private static final float SECONDS_PER_DP = 20f;
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /** Segments and loaded ranges may be set from SDK threads; both are guarded by segments. */
    private final List<TimeSegment> segments = new ArrayList<>();
    /** Loaded ranges as {start, end} in ms, sorted and merged. */
    private final List<long[]> loaded = new ArrayList<>();
    /**
     * Runs follow-up steps on the main thread after setTimeSegments and after the first size.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Milliseconds per pixel; both drawing and dragging convert through it.
     */
    private final float msPerPx;
    private final float density;
    /**
     * How far a finger must move from the down point before it counts as a drag, so taps do
     * nothing.
     */
    private final int touchSlop;

    /**
     * The selected time in ms; every drawing and lookup is relative to it.
     */
    private volatile long centre = System.currentTimeMillis();
    private boolean touchable = true;
    /**
     * True only between passing the touch slop and the finger's lift.
     */
    private boolean dragging;
    private float downX, lastX;
    private boolean sized;
    /**
     * Once true, the first-rect listener is not called again.
     */
    private boolean firstRectDone;
    /** Set when a zone was asked for; the centre is placed once that zone arrives. */
    private volatile boolean waitingForZone;
    private String tip = "";
    private int tipColor = Color.WHITE;
    private int cannotGotoColor = 0x55888888;

    private OnEnterNosignZoneListener nosignZoneListener;
    private OnEnterRealTimeListener realTimeListener;
    private OnEnterPlaybackListener playbackListener;
    private OnEnterNoFilePointListener noFilePointListener;
    private OnCtrlLifeListener ctrlLifeListener;
    private OnScrollToTimeEndListener scrollToTimeEndListener;
    private OnInitTimeFinishListener initTimeFinishListener;
    private OnFirstTimeRectDrawedListener firstTimeRectDrawedListener;

    /**
     * Derives the scale, touch slop and label size from the display before any drawing.
     */
    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        msPerPx = SECONDS_PER_DP * 1000f / density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextSize(10 * density);
    }

    @Override
    public void setTimeSegments(List<TimeSegment> list, Time begin, Time end) {
        // Both lists change under one lock so drawing and lookups see them together; a null begin
        // becomes 0, so everything up to end counts as loaded.
        synchronized (segments) {
            // Adds without removing anything, so the same segments sent twice are kept twice.
            segments.addAll(list);
            addLoaded(begin == null ? 0 : begin.toMillis(false), end.toMillis(false));
        }
        // Uses postInvalidate because this may run off the main thread.
        postInvalidate();
        // The posted check rereads the flag, because a drag or seek may have cleared it in the
        // meantime; only a centre that now lies inside a loaded range ends the wait.
        if (waitingForZone) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (waitingForZone && isLoaded(centre)) {
                        waitingForZone = false;
                        enterCentre();
                    }
                }
            });
        }
    }

    /**
     * Keeps loaded sorted and merged, and callers hold the segments lock: for example, [0,10],
     * [5,20], [30,40] becomes [0,20], [30,40], and ranges that only touch, such as [0,10] and
     * [10,15], merge too.
     */
    private void addLoaded(long start, long end) {
        loaded.add(new long[]{start, end});
        Collections.sort(loaded, new Comparator<long[]>() {
            @Override
            public int compare(long[] a, long[] b) {
                return a[0] < b[0] ? -1 : (a[0] == b[0] ? 0 : 1);
            }
        });
        // Walks from the end, so removing index i leaves the lower indices still to visit in
        // place, and a merged range can still merge with the one before it.
        for (int i = loaded.size() - 1; i > 0; i--) {
            long[] prev = loaded.get(i - 1), cur = loaded.get(i);
            if (cur[0] <= prev[1]) {
                prev[1] = Math.max(prev[1], cur[1]);
                loaded.remove(i);
            }
        }
    }

    /**
     * Ends are inclusive, so a centre exactly at a range's end counts as loaded.
     */
    private boolean isLoaded(long t) {
        synchronized (segments) {
            for (long[] range : loaded) {
                if (range[0] <= t && t <= range[1]) return true;
            }
            return false;
        }
    }

    /**
     * Returns the first segment with start <= t < end; the open end keeps done in enterCentre
     * below 100 and its divisor above zero.
     */
    private TimeSegment segmentAt(long t) {
        synchronized (segments) {
            for (TimeSegment seg : segments) {
                if (seg.start.toMillis(false) <= t && t < seg.end.toMillis(false)) return seg;
            }
            return null;
        }
    }

    /**
     * The not loaded zone around t: its day, cut at the loaded ranges on either side and at now.
     */
    private long[] zoneAround(long t) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(t);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long start = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, 1);
        // The zone never reaches past now, so a day still in progress is asked for only up to the
        // present.
        long end = Math.min(day.getTimeInMillis(), System.currentTimeMillis());
        synchronized (segments) {
            // Pulls both edges in to the nearest loaded ranges: for t at 09:00 with [00:00,06:00]
            // and [12:00,15:00] loaded, the zone is 06:00 to 12:00. A range that holds t moves
            // neither edge, which is why callers ask only when t is not loaded.
            for (long[] range : loaded) {
                if (range[1] <= t && range[1] > start) start = range[1];
                if (range[0] > t && range[0] < end) end = range[0];
            }
        }
        return new long[]{start, end};
    }

    private void requestZone(long t) {
        long[] zone = zoneAround(t);
        // Skips an empty zone, where loaded ranges or now leave start at or after end.
        if (nosignZoneListener != null && zone[0] < zone[1]) {
            nosignZoneListener.onEnterNosignZone(toTime(zone[0]), toTime(zone[1]));
        }
    }

    /**
     * Tells the listener of the place where the centre stopped.
     */
    private void enterCentre() {
        // Checks run in a fixed order: past now, inside a recording, outside loaded data, then a
        // loaded gap. At most one listener hears about each stop.
        long now = System.currentTimeMillis();
        if (centre >= now) {
            // Clamps the centre so a drag past now rests on now itself.
            centre = now;
            if (realTimeListener != null) realTimeListener.onEnterRealTime();
            return;
        }
        TimeSegment seg = segmentAt(centre);
        if (seg != null) {
            long start = seg.start.toMillis(false);
            // Percent through the segment: for 10:00 to 10:10 with the centre at 10:02:30, 150000
            // * 100 / 600000 = 25.
            int done = (int) ((centre - start) * 100 / (seg.end.toMillis(false) - start));
            if (playbackListener != null) playbackListener.onEnterPlayback(seg, done);
        } else if (!isLoaded(centre)) {
            // Set before asking, so that even a setTimeSegments answered inside the callback
            // re-runs this method for the centre.
            waitingForZone = true;
            requestZone(centre);
        } else if (noFilePointListener != null) {
            noFilePointListener.onEnterNoFilePoint(toTime(centre));
        }
    }

    private static Time toTime(long millis) {
        Time time = new Time();
        time.set(millis);
        return time;
    }

    @Override
    public void seekTo(Time time) {
        // Clears any pending zone wait so a late setTimeSegments cannot fire an enter listener
        // after the seek.
        waitingForZone = false;
        centre = time.toMillis(false);
        postInvalidate();
        // Tells only the scroll-end listener; the host decides what to play at a seeked time.
        if (scrollToTimeEndListener != null) scrollToTimeEndListener.onScrollToTimeEnd(toTime(centre));
    }

    @Override
    public Time getCenterTime() {
        return toTime(centre);
    }

    @Override
    public void advance(long millis) {
        // Clamps at now: advancing 5 s when the centre is 2 s behind now lands on now. Negative
        // millis move the centre back with no clamp.
        centre = Math.min(centre + millis, System.currentTimeMillis());
        postInvalidate();
    }

    @Override
    public void reset() {
        waitingForZone = false;
        centre = System.currentTimeMillis();
        postInvalidate();
    }

    @Override
    public void setTipStr(String tip) {
        // Null is stored as empty, which onDraw treats as no tip.
        this.tip = tip == null ? "" : tip;
        postInvalidate();
    }

    @Override
    public void setTipStr(int resId) {
        setTipStr(getContext().getString(resId));
    }

    @Override
    public void setTipColor(int color) {
        tipColor = color;
        postInvalidate();
    }

    @Override
    public void setCannotGotoColor(int color) {
        cannotGotoColor = color;
        postInvalidate();
    }

    @Override
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when not touchable lets the touch pass to the views behind.
        if (!touchable) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returns true on down so that the move and up events of the same gesture come
                // here.
                downX = event.getX();
                lastX = downX;
                return true;
            case MotionEvent.ACTION_MOVE:
                // The slop is measured from the down point, so small jitter never starts a drag;
                // starting a drag drops any pending zone wait.
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    waitingForZone = false;
                    if (ctrlLifeListener != null) ctrlLifeListener.onCtrlStart();
                }
                if (dragging) {
                    // Moving the finger right moves the centre earlier: at density 2, a 30 px move
                    // right subtracts 300000 ms, five minutes. There is no clamp here; enterCentre
                    // clamps when the drag ends.
                    centre -= Math.round((event.getX() - lastX) * msPerPx);
                    lastX = event.getX();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap without a drag does nothing. After a drag the order is ctrl end, then the
                // enter step, which may clamp the centre, then scroll end with the settled time.
                if (dragging) {
                    dragging = false;
                    if (ctrlLifeListener != null) ctrlLifeListener.onCtrlEnd();
                    enterCentre();
                    invalidate();
                    if (scrollToTimeEndListener != null) scrollToTimeEndListener.onScrollToTimeEnd(toTime(centre));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width takes what the parent offers; height prefers 56 dp within the parent's limit.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (56 * density), heightMeasureSpec));
    }

    /**
     * On its first size the timeline holds now; with nothing loaded it asks for today up to now.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs once, on the first nonzero width; posting puts the listener and the zone request
        // after the current layout pass.
        if (!sized && w > 0) {
            sized = true;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (initTimeFinishListener != null) initTimeFinishListener.onInitTimeFinish();
                    if (!isLoaded(centre)) requestZone(centre);
                }
            });
        }
    }

    /**
     * Maps a time to a view x with the centre in the middle: at density 2 and 400 px wide, a time
     * 10 s after the centre lands at 201 px.
     */
    private float x(long t) {
        return getWidth() / 2f + (t - centre) / msPerPx;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        long now = System.currentTimeMillis();
        // The visible time span, half the width on each side of the centre.
        long left = centre - (long) (w / 2f * msPerPx);
        long right = centre + (long) (w / 2f * msPerPx);
        float barTop = h * 0.35f, barBottom = h * 0.6f;

        paint.setStyle(Paint.Style.FILL);
        canvas.drawColor(0xff2b2b2b);
        TimeSegment first = null;
        RectF firstRect = null;
        // Loaded ranges are drawn first as the background bar and recordings on top, all under the
        // lock so the lists cannot change mid-draw.
        synchronized (segments) {
            paint.setColor(0xff444444);
            for (long[] range : loaded) {
                canvas.drawRect(x(range[0]), barTop, x(range[1]), barBottom, paint);
            }
            paint.setColor(0xff3d9be9);
            for (TimeSegment seg : segments) {
                long start = seg.start.toMillis(false), end = seg.end.toMillis(false);
                // Skips recordings wholly out of view and keeps the earliest-starting visible one
                // for the first-rect listener.
                if (end <= left || start >= right) continue;
                RectF rect = new RectF(x(start), barTop, x(end), barBottom);
                canvas.drawRect(rect, paint);
                if (first == null || start < first.start.toMillis(false)) {
                    first = seg;
                    firstRect = rect;
                }
            }
        }
        // Shades from now, or from the left edge if now lies further left, to the right edge
        // whenever now comes before the right edge.
        if (now < right) {
            paint.setColor(cannotGotoColor);
            canvas.drawRect(Math.max(0, x(now)), 0, w, h, paint);
        }

        // A tick every 10 min, a longer one with its label every hour (local time).
        paint.setColor(0xffcccccc);
        paint.setTextAlign(Paint.Align.CENTER);
        // Ticks step from the 10-minute boundary at or before left, and each is shifted by the
        // zone offset to tell whether it falls on a local full hour: with an offset of +1 h, a UTC
        // 09:00 tick is local 10:00 and gets the label 10:00.
        for (long t = left - left % (10 * MINUTE); t <= right; t += 10 * MINUTE) {
            long local = t + TimeZone.getDefault().getOffset(t);
            boolean hour = local % HOUR == 0;
            float tx = x(t);
            canvas.drawRect(tx, h - (hour ? 7 : 4) * density, tx + density, h, paint);
            if (hour) {
                canvas.drawText(String.format("%02d:00", local / HOUR % 24), tx,
                        barBottom + paint.getTextSize() + 2 * density, paint);
            }
        }

        paint.setColor(0xffff9800);
        // The centre mark is drawn after the ticks so it stays on top.
        canvas.drawRect(w / 2f - density, 0, w / 2f + density, h, paint);
        if (tip.length() > 0) {
            paint.setColor(tipColor);
            canvas.drawText(tip, w / 2f, paint.getTextSize() + 2 * density, paint);
        }

        // Called only after drawing, so the rect passed is the one on screen; the listener's
        // return value decides whether it is asked again.
        if (first != null && !firstRectDone && firstTimeRectDrawedListener != null) {
            firstRectDone = firstTimeRectDrawedListener.onFirstTimeRectDrawed(firstRect, first);
        }
    }

    @Override
    public void setOnEnterNosignZoneListener(OnEnterNosignZoneListener listener) {
        // Each listener is a plain field: a new one replaces the earlier one, and null turns that
        // event off.
        nosignZoneListener = listener;
    }

    @Override
    public void setOnEnterRealTimeListener(OnEnterRealTimeListener listener) {
        realTimeListener = listener;
    }

    @Override
    public void setOnEnterPlaybackListener(OnEnterPlaybackListener listener) {
        playbackListener = listener;
    }

    @Override
    public void setOnEnterNoFilePointListener(OnEnterNoFilePointListener listener) {
        noFilePointListener = listener;
    }

    @Override
    public void setOnCtrlLifeListener(OnCtrlLifeListener listener) {
        ctrlLifeListener = listener;
    }

    @Override
    public void setOnScrollToTimeEndListener(OnScrollToTimeEndListener listener) {
        scrollToTimeEndListener = listener;
    }

    @Override
    public void setOnInitTimeFinishListener(OnInitTimeFinishListener listener) {
        initTimeFinishListener = listener;
    }

    @Override
    public void setOnFirstTimeRectDrawedListener(OnFirstTimeRectDrawedListener listener) {
        firstTimeRectDrawedListener = listener;
    }
}
