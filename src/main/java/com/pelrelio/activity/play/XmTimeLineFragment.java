/*
 * Drives a camera playback timeline. It asks the system for recorded files over time ranges, clips
 * overlapping recordings into display segments kept in a shared list, and hands the new segments
 * to the timeline view. Timeline callbacks (playback point, empty point, no-signal range, live
 * edge, drag start and end) map a chosen time to a stored file and a percent offset, then forward
 * it to the PlaybackCallback. Playback-complete events for this camera continue with the next
 * recorded file. One handler queue carries delayed searches, retries and jumps, and clearing that
 * queue cancels all of them together.
 */
package com.pelrelio.activity.play;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.TimeUtils;
import com.pelrelio.widget.HighLight.HighLight;
import com.pelrelio.widget.ImageButton.XmImageButton;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRemotePlayOver;
import com.nordaren.core.sys.XmSystemProvider;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.view.widget.timeline.ITimeLine;
import com.nordaren.core.view.widget.timeline.OnCtrlLifeListener;
import com.nordaren.core.view.widget.timeline.OnEnterNoFilePointListener;
import com.nordaren.core.view.widget.timeline.OnEnterNosignZoneListener;
import com.nordaren.core.view.widget.timeline.OnEnterPlaybackListener;
import com.nordaren.core.view.widget.timeline.OnEnterRealTimeListener;
import com.nordaren.core.view.widget.timeline.OnFirstTimeRectDrawedListener;
import com.nordaren.core.view.widget.timeline.OnInitTimeFinishListener;
import com.nordaren.core.view.widget.timeline.OnScrollToTimeEndListener;
import com.nordaren.core.view.widget.timeline.TimeSegment;
import com.nordaren.utils.ScreenUtils;
import com.nordaren.utils.TimeFormatUtils;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.handler.WeakHandler;
import com.nordaren.utils.log.XmLog;
import com.nordaren.utils.timer.BackPressTimer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 摄像头回放时间轴
 * 播放记录时间轴
 */
public class XmTimeLineFragment extends BaseFragment implements
        XmSysEvent.OnPlaybackCompleteListener, OnCtrlLifeListener, OnEnterNoFilePointListener, OnEnterNosignZoneListener,
        OnEnterPlaybackListener, OnEnterRealTimeListener, OnScrollToTimeEndListener {


    /**
     * Used for file queries and for permission checks, next to the inherited system reference used
     * by the button and search paths.
     */
    private IXmSystem xmSystem = XmSystemProvider.getSystem();
    /**
     * Display segments from every query made so far, guarded by synchronizing on the list itself;
     * nothing in this class removes entries, so every lookup sees all earlier results.
     */
    private List<FileSegment> segments = new ArrayList<>();
    /**
     * Passed to every remote query and permission check, and compared with playback-complete
     * events; it stays 0 until setCameraId is called.
     */
    private int cameraId;
    private View rootView;

    /**
     * Injected by ViewUtils.inject in onViewCreated; it is null before that, which is why the
     * public setters check it.
     */
    @ViewInject(R.id.play_timeline)
    private ITimeLine timeLineView;

    private OnFixedPointListener fixedPointListener;
    private PlaybackCallback playbackCallback;
    private GuideHelper guideHelper;

    /**
     * 点击事件
     */
    @ViewInject(R.id.left_btn)
    private ImageButton leftButton;
    @ViewInject(R.id.right_btn)
    private ImageButton rightButton;

    @ViewInject(R.id.tv_time)
    private TextView timeText;
    @ViewInject(R.id.ibtn_fixed_point) private XmImageButton fixedPointButton;

    /**
     * Centre time of the timeline in whole epoch seconds, updated on init finish, scroll end and
     * drag end; the day-jump buttons step from it.
     */
    private long selectedTimeSec;
    private Calendar calendar;

    /**
     * Every removeCallbacksAndMessages(null) on this handler drops all pending delayed searches,
     * retries, no-file jumps and label updates together.
     */
    private Handler handler = new WeakHandler<>(this);
    /**
     * Each tick moves the timeline forward by 60,000 ms; once the fragment is detached the timer
     * stops itself instead.
     */
    private BackPressTimer refreshTimer = new BackPressTimer(false){

        @Override
        public void onTick() {
            if(!detached) {
                timeLineView.advance(60 * 1000);
            }else {
                stop();
            }
        }
    };
    /**
     * Together with the stored preference, this keeps the timeline guide from showing more than
     * once.
     */
    private boolean guideShown = false;
    private boolean reloadPending = false;
    /**
     * Lets the intent's file list be applied only on the first fully visible draw of a segment.
     */
    private boolean firstEnter = true;

    /**
     * Set in onCreate; it allows one 6-second retry for error code 500001, after which failed
     * ranges are parked in pendingStart and pendingEnd instead.
     */
    private boolean retryAllowed = false;
    private Time pendingStart = null;
    private Time pendingEnd = null;

    /**
     * Last file handed to the playback callback; continuation and reconnect look up the next file
     * from its end time.
     */
    private XmRemoteFile currentFile = null;

    /**
     * Returns the file whose display start is the earliest one strictly after millis minus 2 s, so
     * a segment starting up to 2 s before millis still counts. Example: starts 10:00:00 and
     * 10:05:00, millis 10:04:59, threshold 10:04:57, result is the 10:05:00 file. With equal
     * starts the earlier list entry wins; with no later start it returns null.
     */
    private XmRemoteFile findFileAtMillis(long millis) {
        Time selectedTime = new Time();
        selectedTime.set(millis -2 * 1000);

        Time lastTime = null;
        int selectedFileIndex = -1;
        synchronized (segments) {
            for(int i=0;i<segments.size();i++) {
                Time fileStart = segments.get(i).start;
                if(fileStart.after(selectedTime)) {
                    if(lastTime == null) {
                        lastTime = fileStart;
                        selectedFileIndex=i;
                    } else {
                        if(fileStart.before(lastTime)) {
                            lastTime = fileStart;
                            selectedFileIndex=i;
                        }
                    }
                }
            }

            return selectedFileIndex == -1 ? null : segments.get(selectedFileIndex).file;
        }
    }

    /**
     * Finds the file that follows curfile by searching from its original end time.
     */
    private XmRemoteFile findFileAtEnd(XmRemoteFile curfile){


        long selectDestTime = curfile.getEndTime().toMillis(false);
        return findFileAtMillis(selectDestTime);
    }

    /**
     * Adds the files to the stored segments, then widens the requested range to cover each newly
     * added segment and gives the view only those new segments. Example: range 10:00–11:00 with a
     * segment 09:50–10:20 gives bounds 09:50–11:00.
     */
    private List<TimeSegment> buildSegments(Time resultStart, Time resultEnd, List<XmRemoteFile> files) {
        List<TimeSegment> timeSegments = new ArrayList<>();
        long segmentBegin = resultStart.toMillis(false);
        long segmentEnd = resultEnd.toMillis(false);

        // A null list still resets the view's segments to an empty list over the requested range.
        if(files == null) {

        } else {
            List<FileSegment> fileSegments = addSegments(files);

            for(FileSegment segment : fileSegments) {
                XmLog.debug("RemoteFile", segment.file.getFileName()
                        + "      "
                        + segment.file.getStartTime().format("%Y-%m-%d %H:%M:%S")
                        + " ***** "
                        + segment.file.getEndTime().format("%Y-%m-%d %H:%M:%S")
                        + "   displaybegin:" + segment.start.format("%Y-%m-%d %H:%M:%S")
                        + " displayend:" + segment.end.format("%Y-%m-%d %H:%M:%S")
                );
                timeSegments.add(new TimeSegment(segment.start, segment.end));

                if(segmentBegin > segment.start.toMillis(false)) segmentBegin = segment.start.toMillis(false);
                segmentEnd = segmentEnd < segment.end.toMillis(false) ? segment.end.toMillis(false) : segmentEnd;
            }
        }

        Time begin = new Time();
        begin.set(segmentBegin);
        Time end = new Time();
        end.set(segmentEnd);
        timeLineView.setTimeSegments(timeSegments, begin, end);

        return  timeSegments;
    }

    /**
     * Displayed span, which may be clipped, paired with the recorded file, whose own start and end
     * stay untouched and are used for percent math.
     */
    private class FileSegment{
        public Time start, end;
        public XmRemoteFile file;
    }

    /**
     * Files shorter than 10 s are skipped. Each remaining file is compared, with strict
     * comparisons, against all stored segments, including ones added earlier in this call, and the
     * first overlap decides the clip. Example: stored 10:00–10:10; new 09:55–10:05 is shown as
     * 09:55–10:00, new 10:05–10:15 as 10:10–10:15. A file starting exactly at a stored start and
     * ending inside it matches neither clip shape and is dropped.
     */
    private List<FileSegment> addSegments(List<XmRemoteFile> files) {
        synchronized (segments){
            List<FileSegment> addedSegments = new ArrayList<>();
            for(int i = 0;i < files.size();i++){

                /**
                 * 上次录像时间先拿到与下次录像时间去做比较，
                 * 如果时间上有重叠部分，那么重叠部分我们不显示给用户
                 */
                long storedCount = segments.size();

                if((files.get(i).getEndTime().toMillis(false) - files.get(i).getStartTime().toMillis(false)) >= 10 * 1000) {
                    int lastSegmentFileIndex = -1;
                    boolean overlapping = false;
                    // The overlap test uses the stored entry's recorded file times, not its
                    // clipped display span.
                    for(int j=0; j<storedCount; j++) {


                        long segStartTime = files.get(i).getStartTime().toMillis(false);
                        long segEndTime = files.get(i).getEndTime().toMillis(false);

                        long lastSegStartTime = segments.get(j).file.getStartTime().toMillis(false);
                        long lastSegEndTime = segments.get(j).file.getEndTime().toMillis(false);


                        //当前开始时间落在上次录像段中，或当前结束时间落在上次录像段中。
                        if(((segStartTime > lastSegStartTime) && (segStartTime < lastSegEndTime))
                                ||((segEndTime > lastSegStartTime) && (segEndTime < lastSegEndTime))){
                            lastSegmentFileIndex = j;
                            overlapping = true;
                            break;
                        }

                    }

                    if(overlapping) {
                        FileSegment segment = new FileSegment();

                        long segStartTime = files.get(i).getStartTime().toMillis(false);
                        long segEndTime = files.get(i).getEndTime().toMillis(false);

                        long lastSegStartTime = segments.get(lastSegmentFileIndex).file.getStartTime().toMillis(false);
                        long lastSegEndTime = segments.get(lastSegmentFileIndex).file.getEndTime().toMillis(false);

                        /**
                         * 当前文件开始时间早于上次文件开始时间，同时结束时间落在上次录像段中
                         */
                        if(((segStartTime < lastSegStartTime) && (segEndTime > lastSegStartTime))
                                && (segEndTime < lastSegEndTime)){

                            segment.start = files.get(i).getStartTime();
                            segment.end = segments.get(lastSegmentFileIndex).file.getStartTime();
                            segment.file = files.get(i);
                            segments.add(segment);
                            addedSegments.add(segment);
                        }
                        /**
                         * 当前文件开始时间落在上次录像段中，同时结束时间大于开始时间
                         */
                        else if(((segStartTime > lastSegStartTime) && (segStartTime < lastSegEndTime))
                                &&(segEndTime > segStartTime)){
                            segment.start = segments.get(lastSegmentFileIndex).file.getEndTime();
                            segment.end = files.get(i).getEndTime();
                            segment.file = files.get(i);
                            segments.add(segment);
                            addedSegments.add(segment);
                        }

                        /**
                         * 上次录像时间与这次录像时间不重叠，直接显示
                         */
                    }else {

                        FileSegment segment = new FileSegment();
                        segment.start = files.get(i).getStartTime();
                        segment.end = files.get(i).getEndTime();
                        segment.file = files.get(i);
                        segments.add(segment);
                        addedSegments.add(segment);
                    }
                }
            }
            return addedSegments;
        }

    }

    /**
     * The search runs later on the shared handler, so a drag or seek that clears the handler
     * cancels it.
     */
    private void scheduleSearch(final Time start, final Time end, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                queryRemoteFiles(start, end);
            }
        }, delay);

    }
    /**
     * A null file means there is nothing further to play, so the view falls back to live.
     * Otherwise the timeline moves to the file start and playback begins at 0 percent, with the
     * continuous flag choosing onContinuePlayback over onPlayback. Nothing happens without a
     * callback.
     */
    private void playFile(XmRemoteFile file, boolean continuous){


        XmLog.info("AAAAA","===playFileOrRealplay===");

        if(file == null){
            //没有找到文件
            onEnterRealTime();
        }else {
            if(playbackCallback != null) {
                timeLineView.seekTo(file.getStartTime());

                if(continuous)
                {
                    Log.e("AAAAA", "===onContinewPlayback===");
                    playbackCallback.onContinuePlayback(file, 0);
                }else {
                    Log.e("AAAAA", "===onPlayback===");
                    playbackCallback.onPlayback(file, 0);
                }

                currentFile = file;
            }
        }

    }

    /**
     * Returns the first stored segment whose display span, truncated to whole seconds, contains
     * both times. Example: segment 10:00:00.700–10:05:00.400 becomes 10:00:00–10:05:00, so a
     * target of 10:05:00.000 matches. The recorded file is returned, not the clipped span.
     */
    private XmRemoteFile findFileCovering(Time segStart, Time segEnd){

        synchronized (segments){
            for(FileSegment seg : segments) {
                long filestart = seg.start.toMillis(false) / 1000 * 1000;
                long fileend = seg.end.toMillis(false) / 1000 * 1000;

                long aimStart = segStart.toMillis(false);
                long aimEnd = segEnd.toMillis(false);

                if(filestart <= aimStart
                        && fileend >= aimEnd){
                    return seg.file;
                }
            }
        }

        return null;
    }

    /**
     * Clears all pending handler work first so an older delayed jump or retry cannot override this
     * seek. A stored segment covering the time is played directly; otherwise the range is searched
     * remotely.
     */
    private void seekToSecond(long seconds) {


        handler.removeCallbacksAndMessages(null);
        final Time time = new Time();
        time.set(seconds * 1000);

        final XmRemoteFile file = findFileCovering(time, time);
        if(file != null && playbackCallback != null) {
            fragmentHandler.post(new Runnable() {
                @Override
                public void run() {
                    timeLineView.seekTo(time);

                    // Percent is taken over the file's recorded span. Example: file 10:00–10:10
                    // (600,000 ms) and target 10:03 give seek 180,000 and percent 30. The clamp
                    // matters because the match used the clipped display span.
                    long totalDuring = file.getEndTime().toMillis(false) - file.getStartTime().toMillis(false);
                    long seek = time.toMillis(false) - file.getStartTime().toMillis(false);
                    int percent = (int)(1.0f * seek / totalDuring * 100f);
                    if(percent < 0) percent = 0;
                    if(percent > 100) percent = 100;

                    if(playbackCallback != null) {
                        playbackCallback.onPlayback(file, percent);
                    }

                    currentFile = file;
                }
            });
        } else {
            searchRemoteAt(seconds);
        }

    }

    /**
     * Searches the range between the target and the current centre time, ordered so that start is
     * never after end. On success, playback starts in the first returned file whose second-rounded
     * span contains the target time. If no file contains it, the target is handled as a point
     * without a file. The loading dialog is dismissed on both success and error.
     */
    private void searchRemoteAt(long seconds) {
        final Time time = new Time();
        time.set(seconds*1000);

        final Time start = new Time();
        final Time end = new Time();


        // Orders the range so start never comes after end, whichever side of the centre the target
        // lies on.
        if(time.before(timeLineView.getCenterTime())){
            start.set(time);
            end.set(timeLineView.getCenterTime());
        }else {
            start.set(timeLineView.getCenterTime());
            end.set(time);
        }

        activity.showLoading(R.string.record_searching, false, 0);
        system.xmGetRemoteDeviceListFromNet(cameraId, start, end, new OnXmListener<List<XmRemoteFile>>() {

            @Override
            public void onSuc(final List<XmRemoteFile> list) {

                activity.hideLoading();

                fragmentHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        timeLineView.seekTo(time);
                        // The timeline is first moved to the target, and only then are the new
                        // segments added, so the view shows them around the new position.
                        buildSegments(start, end, list);


                        if(playbackCallback != null){
                            // This scans the raw returned list, not the stored segments, so a file
                            // dropped as too short or overlapping can still be played here.
                            for(XmRemoteFile file : list){

                                long filestart = file.getStartTime().toMillis(false) / 1000 * 1000;
                                long fileend = file.getEndTime().toMillis(false) / 1000 * 1000;

                                if(filestart <= time.toMillis(false)
                                        && fileend >= time.toMillis(false)){

                                    long totalDuring = file.getEndTime().toMillis(false) - file.getStartTime().toMillis(false);
                                    long seek = time.toMillis(false) - file.getStartTime().toMillis(false);
                                    int percent = (int)(1.0f * seek / totalDuring * 100f);
                                    if(percent < 0) percent = 0;
                                    if(percent > 100) percent = 100;


                                    if(list.size() > 0){
                                        if(playbackCallback != null) {
                                            playbackCallback.onPlayback(file, percent);
                                        }
                                        currentFile = file;
                                    }

                                    return;
                                }
                            }

                            // Reached when no returned file spans the target; it schedules a jump
                            // to the next file after 3 s.
                            onEnterNoFilePoint(time);

                        }
                    }
                });

            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {

                activity.hideLoading();
                ToastUtils.show(activity, R.string.record_searching_fail);
            }


        });
    }

    /**
     * Schedules the same range again after 1 s.
     */
    private void retrySearch(Time start, Time end){

        scheduleSearch(start, end, 1000);
    }

    /**
     * On success the segments are added, then any range parked by an earlier failure is scheduled
     * 1 s later and forgotten. On error 500001 the first failure retries after 6 s and later ones
     * park the range, each overwriting the last. Error 40002 empties the timeline up to now and
     * resets it. Any other error retries after 1 s, repeatedly.
     */
    private void queryRemoteFiles(final Time start, final Time end){


        xmSystem.xmGetRemoteDeviceListFromNet(cameraId, start, end, new OnXmListener<List<XmRemoteFile>>() {

            @Override
            public void onSuc(final List<XmRemoteFile> list) {
                buildSegments(start, end, list);

                if(pendingStart != null && pendingEnd != null) {
                    retrySearch(pendingStart, pendingEnd);
                    pendingStart = null;
                    pendingEnd = null;
                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                if(xmErrInfo.errCode == 500001) {
                    if(retryAllowed) {
                        retryAllowed = false;
                        scheduleSearch(start, end, 6000);
                    } else {
                        pendingStart = start;
                        pendingEnd = end;
                    }
                }else if (xmErrInfo.errCode == 40002) {
                    Time time = new Time();
                    time.setToNow();
                    timeLineView.setTimeSegments(new ArrayList<TimeSegment>(), null, time);
                    resetTimeline();
                } else
                    retrySearch(start, end);
            }
        });
    }

    /**
     * Called when the timeline finishes initializing; it reveals the selected-time panel and seeds
     * selectedTimeSec from the centre.
     */
    private void showSelectedTime(){
        rootView.findViewById(R.id.rv_selectTime).setVisibility(View.VISIBLE);
        long time = timeLineView.getCenterTime().toMillis(false);
        timeText.setText(TimeUtils.formatTime(time));

        selectedTimeSec= time / 1000;
    }


    public void clearTip(){
        if(timeLineView != null) {
            timeLineView.setTipStr("");
        }
    }

    public void setCameraId(int id){
        cameraId = id;
    }

    /**
     * Without playback permission nothing happens. Otherwise the next file after the point is
     * chosen now, all pending handler work is cleared, and after 3 s that file plays from its
     * start, or the view goes live if none was found. The toast appears right away.
     */
    @Override
    public void onEnterNoFilePoint(Time time) {
        XmLog.info("AAAAA", "===onNoFile===");

        if(!xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)) {
            //不处理
        } else {
            //没有文件时，回到最近的文件
            final XmRemoteFile movefile = findFileAtMillis(time.toMillis(false));

            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playFile(movefile, false);
                }
            }, 3000);


            ToastUtils.show(activity, R.string.the_current_position_does_not_play_back_the_file);
        }

    }


    /**
     * The timeline reports a range it has no data for, and that exact range is queried.
     */
    @Override
    public void onEnterNosignZone(Time start, Time end) {

        XmLog.debug("PlayLanBack", "====onEnterNoSignZone= " + TimeFormatUtils.format(start)
                +" == "
                +TimeFormatUtils.format(end));
        queryRemoteFiles(start, end);

    }

    /**
     * A null or empty list does nothing. The timeline range runs from the earliest start to the
     * latest end in the list. The seek target is the chosen file's start plus its duration times
     * playPercent/100. Example: 10:00–10:10 at 25 percent gives 10:02:30. An index outside the
     * list skips the seek but still builds segments.
     */
    public void playFromIntentList(Time start, Time end, List<XmRemoteFile> fileList, int playFileIndex, int playPercent){
        if(fileList == null || fileList.size() == 0){

        }else {

            Time firstStart = fileList.get(0).getStartTime();
            Time lastEnd = fileList.get(0).getEndTime();

            for(int index=1;index<fileList.size();index++){
                if(fileList.get(index).getStartTime().before(firstStart))
                    firstStart = fileList.get(index).getStartTime();

                if (fileList.get(index).getEndTime().after(lastEnd)) {
                    lastEnd = fileList.get(index).getEndTime();
                }

            }

            Time timeToSeek = null;
            if(playFileIndex >=0 && playFileIndex < fileList.size()) {
                final XmRemoteFile file = fileList.get(playFileIndex);
                //seekTo
                long total = file.getEndTime().toMillis(false) - file.getStartTime().toMillis(false);
                long timeMil = (long) (total * (playPercent/100.0f));

                timeToSeek = new Time();
                timeToSeek.set(timeMil + file.getStartTime().toMillis(false));
            }

            buildSegments(firstStart, lastEnd, fileList);

            if(timeToSeek != null){
                timeLineView.seekTo(timeToSeek);
            }

        }
    }

    public void setFixedPointListener(OnFixedPointListener listener){
        this.fixedPointListener = listener;
    }

    public void setPlaybackListener(PlaybackCallback listener){
        this.playbackCallback =  listener;
    }

    /**
     * Acts only on events for this camera after some file has played; it continues with the next
     * file, or goes live when no later file is stored.
     */
    @Override
    public void onPlaybackComplete(final XmRemotePlayOver xmRemotePlayOver) {

        //播放结束后, 如果是当前的文件录播结束了，那么自动播放下一个视频
        //搜索下一个直播文件，并播放
        XmLog.debug("ContinuePlayback", "==onPlaybackOver======");
        if(xmRemotePlayOver.getmCameraId() == cameraId && currentFile != null){
            playFile(findFileAtEnd(currentFile), true);//play continue
        }
    }


    /**
     * done is a percent within the timeline's span, turned first into an absolute time and then
     * into a percent of the covering file. Example: span 10:00–10:10 and done 50 give 10:05; for
     * file 09:58–10:10 (720 s) that is 420 s in, so percent 58. Without a covering file or a
     * callback nothing plays.
     */
    @Override
    public void onEnterPlayback(TimeSegment playPos, int done) {

        XmRemoteFile file = findFileCovering(playPos.start, playPos.end);

        long total = playPos.end.toMillis(false) - playPos.start.toMillis(false);
        //根据选取的缩放百分比算真实的seek时间
        long seekTime = (long)(total * (done/100.0f)) + playPos.start.toMillis(false);

        //play active file
        int percent = 0;
        if(file != null && playbackCallback != null) {

            long totalDuring = file.getEndTime().toMillis(false) - file.getStartTime().toMillis(false);
            long seek = seekTime - file.getStartTime().toMillis(false);
            percent = (int)(1.0f * seek / totalDuring * 100f);
            if(percent < 0) percent = 0;
            if(percent > 100) percent = 100;

            playbackCallback.onPlayback(file, percent);
            currentFile = file;
        }

    }

    /**
     * Enabling starts the timer with a 60,000 ms period, matching the 60,000 ms the timeline moves
     * on each tick.
     */
    public void setRefreshEnabled(boolean enabled){
        if(enabled){
            refreshTimer.start(60 * 1000, true);
        }else {
            refreshTimer.stop();
        }

    }


    public void resetTimeline(){
        timeLineView.reset();
    }


    public void setFixedPointVisibility(int visibility){
        if(fixedPointButton != null) {
            fixedPointButton.setVisibility(visibility);
        }
    }

    /**
     * The label update is posted to the shared handler, so a handler clear made before it runs
     * drops it.
     */
    @Override
    public void onScrollToTimeEnd(final Time seekTo) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                long time = seekTo.toMillis(false);
                timeText.setText(TimeUtils.formatTime(time));

                selectedTimeSec= time / 1000;
            }
        });

    }

    public void setTimelineTouchable(boolean touchable){
        if(timeLineView != null){
            timeLineView.setTouchable(touchable);
        }
    }

    /**
     * Detaches five listeners; the scroll-end, init-finish and first-draw listeners stay
     * registered.
     */
    public void clearTimelineListeners(){
        if(timeLineView != null){
            timeLineView.setOnEnterNosignZoneListener(null);
            timeLineView.setOnEnterRealTimeListener(null);
            timeLineView.setOnEnterPlaybackListener(null);
            timeLineView.setOnEnterNoFilePointListener(null);
            timeLineView.setOnCtrlLifeListener(null);
        }
    }
    public void setTipText(int resId){
        timeLineView.setTipStr(resId);
    }

    /**
     * Starting a drag cancels every pending handler task, including a pending no-file jump or
     * search retry.
     */
    @Override
    public void onCtrlStart() {


        if(playbackCallback != null) {
            playbackCallback.onTimelineCtrlStart();
        }

        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The label and selectedTimeSec are read from the centre only after the drag ends, through a
     * posted task.
     */
    @Override
    public void onCtrlEnd() {
        if (playbackCallback != null) {
            playbackCallback.onTimelineCtrlEnd();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                long time = timeLineView.getCenterTime().toMillis(false);
                timeText.setText(TimeUtils.formatTime(time));

                selectedTimeSec= time / 1000;
            }
        });
    }

    /**
     * Returns false when nothing has played yet. Otherwise it plays the file after the current one
     * from its start, as a fresh playback rather than a continuation, or goes live if none is
     * stored.
     */
    public boolean resumeAfterDisconnect() {
        if(currentFile != null){
            XmRemoteFile nextFile = findFileAtEnd(currentFile);
            XmLog.debug("ContinuePlayback", "==onPlaybackDisconnect======");

            playFile(nextFile, false);
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void onEnterRealTime() {
        Log.d("AAAAA","===onEnterRealplay===");
        if (playbackCallback != null) {
            Log.d("AAAAA","===onEnterRealplay===1");

            playbackCallback.onEnterRealplay();
        }
    }

    //region fragment life cycle
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The fixed-point button is refused for shared devices or when no listener is set. The left
     * button seeks one day back from selectedTimeSec.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){

            case R.id.ibtn_fixed_point:
                if(system.xmFindDevice(cameraId).getmOwnerType() == XmDevice.Share
                        || fixedPointListener == null) {
                    ToastUtils.showLong(activity, R.string.you_do_not_have_this_permission);
                } else  {
                    if(fixedPointListener != null){
                        fixedPointListener.onFixedPointClick();
                    }
                }
                break;

            case R.id.left_btn:
                if(!system.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)) {
                    ToastUtils.show(activity, R.string.you_do_not_have_this_permission);
                } else  {
                    seekToSecond(selectedTimeSec-24 * 3600);
                }
                break;
            case R.id.right_btn:
                if(!system.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)) {
                    ToastUtils.show(activity, R.string.you_do_not_have_this_permission);
                } else  {

                    // Day numbers come from whole epoch seconds divided by 86,400, so they are UTC
                    // days. Nothing happens when the selected day is already today. Example:
                    // selected 100·86400+3600 and now 101·86400+1800 give days 100 and 101; the
                    // next-day target 101·86400+3600 is at or past now, so live view is used
                    // instead.
                    long nowSec = System.currentTimeMillis() / 1000;
                    if((selectedTimeSec/60/60/24) < (nowSec/60/60/24)) {
                        if ((selectedTimeSec + 24 * 3600) >= nowSec) {
                            onEnterRealTime();
                        } else {
                            seekToSecond(selectedTimeSec + 24 * 3600);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Registration here is paired with unregistration in onDestroy; retryAllowed is also reset, so
     * each new fragment gets one 6-second retry again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XmSystemProvider.getSystem().xmGetSysEventDistributor().registerOnPlaybackCompleteListener(this);
        retryAllowed = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_timeline, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        XmSystemProvider.getSystem().xmGetSysEventDistributor().unregisterOnPlaybackCompleteListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Injection has to come first because the view fields below are null until it runs. After it,
     * this fragment is attached as the timeline's listener, the colours are set and the button
     * clicks are routed to onClick.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        this.rootView = view;

        timeLineView.setOnEnterNosignZoneListener(this);
        timeLineView.setOnEnterRealTimeListener(this);
        timeLineView.setOnEnterPlaybackListener(this);
        timeLineView.setOnEnterNoFilePointListener(this);
        timeLineView.setOnCtrlLifeListener(this);
        timeLineView.setOnScrollToTimeEndListener(this);
        timeLineView.setOnInitTimeFinishListener(new OnInitTimeFinishListener() {
            @Override
            public void onInitTimeFinish() {
                showSelectedTime();
            }
        });

        timeLineView.setTipColor(activity.getResources().getColor(R.color.color_primary_translucent));
        timeLineView.setCannotGotoColor(activity.getResources().getColor(R.color.color_primary_translucent));

        calendar = Calendar.getInstance();

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        fixedPointButton.setOnClickListener(this);

        guideHelper = new GuideHelper((BaseActivity) getActivity());
        // The first-draw callback acts only when the first segment lies fully inside the
        // timeline's width and playback is permitted. It returns true only when the guide task is
        // scheduled.
        timeLineView.setOnFirstTimeRectDrawedListener(new OnFirstTimeRectDrawedListener() {
            @Override
            public boolean onFirstTimeRectDrawed(final RectF rect, final TimeSegment firstItem) {
                boolean ret = false;
                //首个时间段完全显示在时间轴内时才处理
                if (rect.left > 0 && rect.right <= ((View) timeLineView).getMeasuredWidth()) {

                    if(!xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)){

                    }else {

                        if(firstEnter){
                            firstEnter = false;

                            // Any failure while reading the extras is caught and the defaults are
                            // kept, which the bounds check below treats as nothing to play.
                            Intent intent = getActivity().getIntent();

                            List<XmRemoteFile> playFiles = null;

                            int playFileIndex = -1;
                            long startTime = 0;
                            long endTime = 0;
                            int playPercent = 0;
                            try {
                                playFiles =   intent.getParcelableArrayListExtra("ListRemoteFile");

                                playFileIndex = intent.getIntExtra("PlayRemoteFile", -1);
                                startTime = intent.getLongExtra("RemoteBeginTime", 0);
                                endTime = intent.getLongExtra("RemoteEndTime", 0);
                                playPercent = intent.getIntExtra("PlayRemotePos", 0);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A missing list or an out-of-range index skips the intent playback;
                            // the guide check still runs.
                            if(playFiles == null || playFileIndex < 0 || playFileIndex >= playFiles.size()){

                            }else {
                                Time start = new Time();
                                start.set(startTime);
                                Time end = new Time();
                                end.set(endTime);

                                playFromIntentList(start, end, playFiles, playFileIndex, playPercent);
                            }

                        }


                        // Only a first segment lasting at least 600,000 ms leads to the guide.
                        if ((firstItem.end.toMillis(false)
                                - firstItem.start.toMillis(false) >= 600000)) {

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    //做引导
                                    BaseActivity baseActivity = (BaseActivity) getActivity();
                                    // The preference keeps the guide from showing again after the
                                    // first time, even when the fragment is created anew.
                                    if (guideShown || baseActivity.getBooleanPref("TimelineGuide", false))
                                        return;

                                    else {
                                        baseActivity.putBooleanPref("TimelineGuide", true);
                                        guideShown = true;

                                        HighLight light = baseActivity.getHighLight();

                                        final int screenWidth = ScreenUtils.getScreenSize(activity).width;
                                        float mid = rect.left + rect.width() / 2f;
                                        // The callout layout is chosen by which half of the screen
                                        // holds the segment's midpoint.
                                        if (mid <= screenWidth / 2) {
                                            light.anchor(baseActivity.findViewById(R.id.play_root_container))
                                                    .addHighLight(R.id.play_timeline, rect,
                                                            R.layout.hight_timeline_guide_left,
                                                            new HighLight.OnPositionCallback() {
                                                                @Override
                                                                public void onPosition(float rightMargin, float topMargin, RectF rectF, HighLight.MarginInfo marginInfo) {

                                                                    // Places the callout's right edge at the segment's
                                                                    // horizontal centre and its top just below the
                                                                    // segment.
                                                                    marginInfo.rightMargin = screenWidth - rightMargin
                                                                            - rectF.width() / 2f;
                                                                    marginInfo.topMargin = topMargin
                                                                            + rectF.height();

                                                                }
                                                            });
                                        } else {
                                            light.anchor(baseActivity.findViewById(R.id.play_root_container)).addHighLight(R.id.play_timeline, rect,
                                                    R.layout.hight_timeline_guide_right, new HighLight.OnPositionCallback() {
                                                        @Override
                                                        public void onPosition(float rightMargin, float topMargin, RectF rectF,
                                                                      HighLight.MarginInfo marginInfo) {
                                                            // Places the callout's left edge at the segment's
                                                            // horizontal centre and its top just below the
                                                            // segment.
                                                            marginInfo.leftMargin = rectF.width() / 2f + rightMargin;
                                                            marginInfo.topMargin = topMargin
                                                                    + rectF.height();
                                                        }
                                                    });
                                        }

                                        light.show();
                                    }
                                }
                            });
                            ret = true;
                        }
                    }
                }

                return ret;
            }
        });
    }
    //endregion
}
