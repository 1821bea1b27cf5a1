/*
 * Declares playback of local alarm pictures and recordings into an IXmGlView. Each play call's id
 * is what its matching stop call takes. A picture started with playJpg reaches the
 * OnJpgDecodedListener registered here once it is decoded.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmJpgCheckAck;
import com.nordaren.core.view.decoderView.IXmGlView;

/**
 * Plays local files: alarm pictures (which a camera may have locked with a password) and recorded
 * videos. The play calls return an id above 0 when they started, or -1.
 */
public interface IXmFilePlayCtrl {

    XmJpgCheckAck checkAlarmJpg(int cameraId, String path);

    int playJpg(IXmGlView view, String path);

    void stopJpg(int playId);

    boolean isJpgPlaying();

    /**
     * Writes the opened picture of src to dst (which may be src); false with xmGetErrInfo() set
     * when no stored password opens it.
     */
    boolean decryptionJpg(String src, String dst);

    void setOwnerAccount(int cameraId, String psw);

    void setSecurityPsw(String psw);

    void registerOnJpgDecodedListener(OnJpgDecodedListener listener);

    int playFile(IXmGlView view, String path);

    void stopFile(int playId);

    boolean isFileplaying();
}
