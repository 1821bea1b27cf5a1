/*
 * Links a playback screen and its timeline in both directions. The screen feeds recordings in with
 * setTimeSegments and moves the centre with seekTo, advance and reset. The enter listeners report
 * where a drag left the centre. A not-loaded zone callback is the timeline asking for data, and
 * answering it with setTimeSegments for that range lets the timeline settle the centre.
 */
package com.nordaren.core.view.widget.timeline;

import android.text.format.Time;

import java.util.List;

/**
 * Playback timeline: recordings on a time axis with a centre mark that the user drags.
 */
public interface ITimeLine {
    /**
     * Adds segments and marks begin to end as loaded. A null begin marks all time up to end.
     */
    void setTimeSegments(List<TimeSegment> segments, Time begin, Time end);

    /**
     * Moves the centre to time without telling the enter listeners.
     */
    void seekTo(Time time);

    /**
     * TimeLineView returns a new Time on each call, so changing the result does not move the
     * centre.
     */
    Time getCenterTime();

    /**
     * Moves the centre forward by millis, never past now.
     */
    void advance(long millis);

    /**
     * Moves the centre back to now.
     */
    void reset();

    void setTipStr(String tip);

    void setTipStr(int resId);

    void setTipColor(int color);

    /**
     * Colour of the future, where the centre cannot go.
     */
    void setCannotGotoColor(int color);

    /**
     * false makes the view ignore touches, so the user can no longer cause a drag or an enter
     * callback.
     */
    void setTouchable(boolean touchable);

    void setOnEnterNosignZoneListener(OnEnterNosignZoneListener listener);

    void setOnEnterRealTimeListener(OnEnterRealTimeListener listener);

    void setOnEnterPlaybackListener(OnEnterPlaybackListener listener);

    void setOnEnterNoFilePointListener(OnEnterNoFilePointListener listener);

    void setOnCtrlLifeListener(OnCtrlLifeListener listener);

    void setOnScrollToTimeEndListener(OnScrollToTimeEndListener listener);

    void setOnInitTimeFinishListener(OnInitTimeFinishListener listener);

    void setOnFirstTimeRectDrawedListener(OnFirstTimeRectDrawedListener listener);
}
