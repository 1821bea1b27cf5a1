/*
 * Plays one camera into a single GL view, either live or from a recording, and serves as the
 * timeline fragment's playback and fixed-point listener. onCreate picks the start mode: a valid
 * alarm recording from the intent, otherwise live. Every start call uses the same cameraId and
 * glView. While the user drags, the timeline's once-a-minute refresh is switched off. The fixed
 * point runs a date dialog, then a time dialog, then a one-day recording search, and plays from
 * the chosen spot. onDestroy switches off refresh and then stops playing.
 */
package com.pelrelio.activity.play;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.view.decoderView.XmGlView;
import com.nordaren.utils.ToastUtils;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.CameraInfo;

import java.util.Calendar;
import java.util.List;

/**
 * One camera live, with its recordings' timeline below. Opened from the device list with "ID" and
 * "DEVINFORMATION"; opened from an alarm picture it also gets the alarm's recordings
 * ("ListRemoteFile", "PlayRemoteFile", "PlayRemotePos") and starts in the chosen one, otherwise it
 * starts live. The timeline then asks it to play a recording, go on to the next or go back to live.
 */
public class V2DevicePlayActivity extends BaseActivity implements PlaybackCallback, OnFixedPointListener {

    private int cameraId;
    private XmGlView glView;
    private XmTimeLineFragment timeLineFragment;

    /**
     * The two listeners differ only in the failure toast; success needs no action because the
     * picture appears in glView.
     */
    private final OnXmSimpleListener realplayListener = new PlayListener(R.string.realplay_failed);
    private final OnXmSimpleListener playbackListener = new PlayListener(R.string.playback_failed);

    private class PlayListener implements OnXmSimpleListener {
        private final int failText;

        PlayListener(int failText) {
            this.failText = failText;
        }

        @Override
        public void onSuc() {
        }

        @Override
        public void onErr(XmErrInfo errInfo) {
            ToastUtils.show(V2DevicePlayActivity.this, failText);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_device_play);
        cameraId = getIntent().getIntExtra("ID", 0);
        CameraInfo info = (CameraInfo) getIntent().getSerializableExtra("DEVINFORMATION");
        // The intent's CameraInfo wins over a lookup by ID, and with neither the title is empty.
        // For a shared camera named "cam@bob" the title becomes "cam"; a name starting with '@'
        // keeps its full text, since only at > 0 cuts.
        XmDevice device = info != null ? info.getDevice() : xmSystem.xmFindDevice(cameraId);
        String name = device == null ? "" : device.getmName();
        // a shared camera is named "name@owner": as in the device list, the name alone
        int at = device != null && device.getmOwnerType() == XmDevice.Share ? name.indexOf('@') : -1;
        ((TextView) findViewById(R.id.play_title)).setText(at > 0 ? name.substring(0, at) : name);

        glView = findViewById(R.id.play_glview);
        // The layout must hold play_timeline_fragment; every later call uses timeLineFragment
        // without a null check.
        timeLineFragment = (XmTimeLineFragment) getSupportFragmentManager().findFragmentById(R.id.play_timeline_fragment);
        timeLineFragment.setCameraId(cameraId);
        timeLineFragment.setPlaybackListener(this);
        timeLineFragment.setFixedPointListener(this);
        // Refresh starts on here and is switched off only during drags and in onDestroy.
        timeLineFragment.setRefreshEnabled(true);
        // without playback the timeline can't be dragged into a recording, nor a point chosen
        if (!xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)) {
            timeLineFragment.setTimelineTouchable(false);
            timeLineFragment.setFixedPointVisibility(View.GONE);
        }

        // The timeline places itself on the alarm's recording; the picture starts here.
        List<XmRemoteFile> files = getIntent().getParcelableArrayListExtra("ListRemoteFile");
        // A missing index (-1) or one past the end falls back to live; for example, with 3 files
        // an index of 3 starts live.
        int index = getIntent().getIntExtra("PlayRemoteFile", -1);
        if (files != null && index >= 0 && index < files.size()) {
            // A missing position starts the recording from 0 percent.
            onPlayback(files.get(index), getIntent().getIntExtra("PlayRemotePos", 0));
        } else {
            xmSystem.xmStartRealplay(cameraId, glView, realplayListener);
        }
    }

    @Override
    protected void onDestroy() {
        // Refresh is stopped before play so the timeline no longer follows the clock once the
        // screen goes.
        timeLineFragment.setRefreshEnabled(false);
        xmSystem.xmStopPlay(cameraId);
        super.onDestroy();
    }

    @Override
    public void onPlayback(XmRemoteFile file, int percent) {
        xmSystem.xmStartPlayback(cameraId, glView, file, percent, playbackListener);
    }

    @Override
    public void onContinuePlayback(XmRemoteFile file, int percent) {
        // Going on to the next file starts it exactly like a chosen one; the timeline has already
        // moved itself.
        onPlayback(file, percent);
    }

    @Override
    public void onEnterRealplay() {
        // The timeline is reset before live starts, so it no longer shows a recording position.
        timeLineFragment.resetTimeline();
        xmSystem.xmStartRealplay(cameraId, glView, realplayListener);
    }

    /**
     * The timeline follows the clock once a minute, but not under the user's finger.
     */
    @Override
    public void onTimelineCtrlStart() {
        timeLineFragment.setRefreshEnabled(false);
    }

    @Override
    public void onTimelineCtrlEnd() {
        timeLineFragment.setRefreshEnabled(true);
    }

    /**
     * Asks for a day and a time, then plays from there.
     */
    @Override
    public void onFixedPointClick() {
        // Both dialogs open on the current day and time. The same Calendar collects the date and
        // then the time, so the time callback sees the chosen day.
        final Calendar point = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker gives a 0-based month, the same base Calendar.set expects.
                point.set(year, month, day);
                // The last argument asks for a 24-hour picker.
                new TimePickerDialog(V2DevicePlayActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        point.set(Calendar.HOUR_OF_DAY, hour);
                        point.set(Calendar.MINUTE, minute);
                        point.set(Calendar.SECOND, 0);
                        playFromPoint(point.getTimeInMillis());
                    }
                }, point.get(Calendar.HOUR_OF_DAY), point.get(Calendar.MINUTE), true).show();
            }
        }, point.get(Calendar.YEAR), point.get(Calendar.MONTH), point.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Plays the first recording that ends after millis, from millis when it covers it, in the day
     * that follows; a point from now on is live.
     */
    private void playFromPoint(final long millis) {
        long now = System.currentTimeMillis();
        // A point at or after now means live; no search is made.
        if (millis >= now) {
            onEnterRealplay();
            return;
        }
        final Time start = new Time();
        start.set(millis);
        final Time end = new Time();
        // The search window is one day, capped at now. A point 2 hours ago searches 2 hours; a
        // point 30 hours ago searches 24.
        end.set(Math.min(millis + 24 * 3600 * 1000L, now));
        // Not cancelable, so the user waits for the search result or error.
        showLoading(R.string.record_searching, false, 0);
        xmSystem.xmGetRemoteDeviceListFromNet(cameraId, start, end, new OnXmListener<List<XmRemoteFile>>() {
            @Override
            public void onSuc(List<XmRemoteFile> list) {
                hideLoading();
                // Takes the first file, in the order the SDK returns them, that ends after the
                // point. An empty list or no such file ends in the toast below.
                for (int i = 0; i < list.size(); i++) {
                    XmRemoteFile file = list.get(i);
                    long fileStart = file.getStartTime().toMillis(false);
                    long fileEnd = file.getEndTime().toMillis(false);
                    if (fileEnd > millis) {
                        // Example: a file from 10:00 to 10:20 (1,200,000 ms) with the point at
                        // 10:05 gives 300,000 × 100 / 1,200,000 = 25. A file starting after the
                        // point plays from 0. When millis > fileStart and fileEnd > millis, the
                        // length is above zero, so the division is never by zero.
                        int percent = millis > fileStart ? (int) ((millis - fileStart) * 100 / (fileEnd - fileStart)) : 0;
                        // The timeline gets the same window, list and index, so it shows the file
                        // that is about to play.
                        timeLineFragment.playFromIntentList(start, end, list, i, percent);
                        onPlayback(file, percent);
                        return;
                    }
                }
                ToastUtils.show(V2DevicePlayActivity.this, R.string.play_no_record_after_point);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                // The dialog is hidden on failure too, since it can't be cancelled.
                hideLoading();
                ToastUtils.show(V2DevicePlayActivity.this, R.string.record_searching_fail);
            }
        });
    }
}
