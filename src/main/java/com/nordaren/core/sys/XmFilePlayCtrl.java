/*
 * Plays local pictures and video files. A picture is read whole into memory. When JpgLock.kindOf
 * reports a lock, it is unlocked with a stored password, then decoded to a Bitmap on the calling
 * thread and posted to the main thread. Playing a video only records its path and an id. Both
 * kinds draw ids from one counter, so every play call returns a fresh positive id that the
 * matching stop call must pass back. Passwords live in two places: one security password, and a
 * map of owner passwords keyed by camera, which the setters must fill before locked pictures can
 * open.
 */
package com.nordaren.core.sys;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmJpgCheckAck;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.OnJpgDecodedListener;
import com.nordaren.core.util.JpgLock;
import com.nordaren.core.view.decoderView.IXmGlView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays local files: one picture and one video at a time. A locked picture (JpgLock) opens with
 * the security password, or with the owner's password stored for its camera.
 */
class XmFilePlayCtrl implements IXmFilePlayCtrl {

    /**
     * Shared SDK state, used here only to record why decryptionJpg failed.
     */
    private final XmSysState state;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Owner password per camera id. It is guarded by its own monitor because setOwnerAccount,
     * keyOf and checkAlarmJpg do not hold the object lock.
     */
    private final Map<Integer, String> ownerPsws = new HashMap<>();
    /**
     * volatile because it is written and read without the object lock.
     */
    private volatile String securityPsw;
    private volatile OnJpgDecodedListener jpgDecodedListener;
    /**
     * Last id handed out by either play method. Ids start at 1, so 0 in jpgPlayId or filePlayId
     * means nothing is current.
     */
    private int lastPlayId;
    private int jpgPlayId;
    private String jpgPath;
    private int filePlayId;
    private String filePath;

    XmFilePlayCtrl(XmSysState state) {
        this.state = state;
    }

    /**
     * A null path, or any IOException such as a missing file, yields null instead of an exception;
     * callers treat null as unreadable.
     */
    private static byte[] read(String path) {
        if (path == null) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] data = new byte[(int) file.length()];
            file.readFully(data);
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    /** The stored password that opens a locked picture, or null. */
    private String keyOf(byte[] data) {
        // A security lock tries only the one security password. An owner lock tries every stored
        // owner password, whatever camera it was stored for, and returns the first that opens the
        // picture.
        int kind = JpgLock.kindOf(data);
        if (kind == JpgLock.KIND_SECURITY) {
            return JpgLock.opens(data, securityPsw) ? securityPsw : null;
        }
        if (kind != JpgLock.KIND_OWNER) {
            return null;
        }
        // Iterating under the map's monitor keeps a concurrent setOwnerAccount from changing the
        // map mid-loop.
        synchronized (ownerPsws) {
            for (String psw : ownerPsws.values()) {
                if (JpgLock.opens(data, psw)) {
                    return psw;
                }
            }
        }
        return null;
    }

    /** 0 when a stored password opens the picture, else the reason as XmJpgCheckAck tells it. */
    private int lockErr(int kind, byte[] data, String psw) {
        // Any kind other than the two known locks gives 100005 before any password is looked at.
        if (kind != JpgLock.KIND_SECURITY && kind != JpgLock.KIND_OWNER) {
            return 100005;
        }
        // The offset is 0 for a security lock and 1 for an owner lock. With no password, security
        // gives 100001 and owner gives 100002; with a wrong password they give 100003 and 100004.
        int offset = kind == JpgLock.KIND_SECURITY ? 0 : 1;
        if (psw == null) {
            return 100001 + offset;
        }
        return JpgLock.opens(data, psw) ? 0 : 100003 + offset;
    }

    /** An unreadable file counts as a plain picture: playing it then fails. */
    @Override
    public XmJpgCheckAck checkAlarmJpg(int cameraId, String path) {
        byte[] data = read(path);
        int kind = JpgLock.kindOf(data);
        // Kind 0 is a plain picture, and the answer is (0, true, 0) without looking up any
        // password.
        if (kind == 0) {
            return new XmJpgCheckAck(0, true, 0);
        }
        String psw;
        // Unlike keyOf, this tries only the owner password stored for this cameraId. A picture
        // that another camera's stored password would open still reports an error here, even
        // though playJpg would show it.
        if (kind == JpgLock.KIND_SECURITY) {
            psw = securityPsw;
        } else {
            synchronized (ownerPsws) {
                psw = ownerPsws.get(cameraId);
            }
        }
        // The raw kind becomes the ack's securityType, and err 0 means a stored password opens the
        // picture.
        int err = lockErr(kind, data, psw);
        return new XmJpgCheckAck(kind, err == 0, err);
    }

    /** The decoded picture goes to the listener, then to the view. */
    @Override
    public synchronized int playJpg(final IXmGlView view, String path) {
        // Returns -1 when the file cannot be read or no stored password opens a locked picture;
        // otherwise it returns a new play id.
        byte[] data = read(path);
        if (data == null) {
            return -1;
        }
        if (JpgLock.kindOf(data) != 0) {
            String psw = keyOf(data);
            if (psw == null) {
                return -1;
            }
            // From here on, data holds the plain picture bytes whatever the file's lock was.
            data = JpgLock.unlock(data, psw);
        }
        // Decoding runs on the calling thread under the object lock; only delivery moves to the
        // main thread.
        final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // The id is taken and stored in jpgPlayId before posting, so a later playJpg or stopJpg
        // makes this post stale.
        final int playId = ++lastPlayId;
        jpgPlayId = playId;
        jpgPath = path;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnJpgDecodedListener listener = jpgDecodedListener;
                // If another playJpg or a stopJpg ran before this runnable, the ids no longer
                // match and the picture is dropped. For example, playJpg returns 3, stopJpg(3)
                // sets jpgPlayId to 0, and the post then exits without showing anything.
                if (jpgPlayId != playId) {
                    return;
                }
                if (listener != null) {
                    listener.onJpgDecoded(bitmap);
                }
                if (view != null) {
                    view.showPicture(bitmap);
                }
            }
        });
        return playId;
    }

    @Override
    public synchronized void stopJpg(int playId) {
        // Only the id of the current picture clears it; a stale id, such as one from before the
        // last playJpg, is ignored.
        if (playId == jpgPlayId) {
            jpgPlayId = 0;
            jpgPath = null;
        }
    }

    @Override
    public synchronized boolean isJpgPlaying() {
        // True from an accepted playJpg until the matching stopJpg; it stays true after the
        // picture has been shown.
        return jpgPath != null;
    }

    @Override
    public boolean decryptionJpg(String src, String dst) {
        // An unreadable src returns false and leaves errInfo untouched.
        byte[] data = read(src);
        if (data == null) {
            return false;
        }
        int kind = JpgLock.kindOf(data);
        if (kind != 0) {
            String psw = keyOf(data);
            if (psw == null) {
                // The reason goes to state.errInfo with errId 0, for callers to read through
                // xmGetErrInfo. An owner lock passes a null password, so it yields 100002. A
                // security lock yields 100001 when no password is set and 100003 when the set one
                // fails. Any other kind yields 100005.
                state.errInfo = new XmErrInfo(0, lockErr(kind, data, kind == JpgLock.KIND_SECURITY ? securityPsw : null));
                return false;
            }
            data = JpgLock.unlock(data, psw);
        } else if (src.equals(dst)) {
            return true;
        }
        // Creates or overwrites dst with the plain bytes; a write failure returns false without
        // setting errInfo.
        try (FileOutputStream out = new FileOutputStream(new File(dst))) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void setOwnerAccount(int cameraId, String psw) {
        synchronized (ownerPsws) {
            ownerPsws.put(cameraId, psw);
        }
    }

    @Override
    public void setSecurityPsw(String psw) {
        // Takes effect for the next check or play; pictures already posted are unaffected.
        securityPsw = psw;
    }

    @Override
    public void registerOnJpgDecodedListener(OnJpgDecodedListener listener) {
        // Only one listener is kept, so registering replaces the previous one. Passing null
        // removes it, because playJpg skips a null listener.
        jpgDecodedListener = listener;
    }

    @Override
    public synchronized int playFile(IXmGlView view, String path) {
        // Any path naming an existing regular file is accepted; otherwise the method returns -1.
        // Acceptance only records the path and a new id from the shared counter.
        if (path == null || !new File(path).isFile()) {
            return -1;
        }
        filePlayId = ++lastPlayId;
        filePath = path;
        return filePlayId;
    }

    @Override
    public synchronized void stopFile(int playId) {
        // As with stopJpg, a stale id leaves the current file alone.
        if (playId == filePlayId) {
            filePlayId = 0;
            filePath = null;
        }
    }

    @Override
    public synchronized boolean isFileplaying() {
        return filePath != null;
    }
}
