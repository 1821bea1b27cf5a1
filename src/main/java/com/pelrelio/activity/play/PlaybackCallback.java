/*
 * Calls from the timeline to the screen showing the picture. percent is how far into the file
 * playback should start. The two control calls bracket one drag.
 */
package com.pelrelio.activity.play;

import com.nordaren.core.model.XmRemoteFile;

/**
 * What the timeline asks of the play screen: play a recording from a percent of its length, go on
 * to the next one after a file completed, go back to live, and the start and end of a drag.
 */
public interface PlaybackCallback {

    void onPlayback(XmRemoteFile file, int percent);

    void onContinuePlayback(XmRemoteFile file, int percent);

    void onEnterRealplay();

    void onTimelineCtrlStart();

    void onTimelineCtrlEnd();
}
