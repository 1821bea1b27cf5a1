/*
 * Writes small JPEG files into a temporary folder, some first passed through JpgLock.lock with a
 * security or an owner password, and drives one XmFilePlayCtrl through checkAlarmJpg, playJpg and
 * decryptionJpg. The passwords stored on the controller change between calls, so the order of
 * steps inside each test decides every expected answer. Each check answer is compared field by
 * field with assertAck. A failed decryption is read back from state.errInfo, the XmSysState the
 * controller was built on and the test shares.
 */
package com.nordaren.core.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nordaren.core.model.XmJpgCheckAck;
import com.nordaren.core.sysInterface.OnJpgDecodedListener;
import com.nordaren.core.util.JpgLock;
import com.nordaren.core.view.decoderView.IXmGlView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Which stored password opens a locked alarm picture, and the check codes V2DownPicActivity
 * switches on.
 */
@RunWith(RobolectricTestRunner.class)
public class XmFilePlayCtrlTest {

    /**
     * TemporaryFolder gives each test a new folder and deletes it afterwards, so the fixed file
     * names never meet a file from another test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The controller is built on this state, and the test reads the controller's last error from
     * it after a failed decryption.
     */
    private final XmSysState state = new XmSysState();
    private final XmFilePlayCtrl ctrl = new XmFilePlayCtrl(state);

    /**
     * Makes a real 32 by 18 JPEG of one colour, so decoded pictures can be checked by width. Every
     * call returns a new array, so each file gets its own bytes.
     */
    private static byte[] jpg() {
        Bitmap bitmap = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366aa);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    private String file(String name, byte[] data) throws IOException {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file.getPath();
    }

    /**
     * As the tests below show, an unlocked file reports type 0, a security lock type 1 and an
     * owner lock type 2.
     */
    private static void assertAck(int type, boolean ret, int code, XmJpgCheckAck ack) {
        assertEquals(type, ack.getSecurityType());
        assertEquals(ret, ack.isCheckRet());
        assertEquals(code, ack.getDecriptErrCode());
    }

    @Test
    public void securityPasswordOpensALockedPicture() throws IOException {
        // A plain JPEG passes with no password stored and no error code.
        assertAck(0, true, 0, ctrl.checkAlarmJpg(201, file("plain.jpg", jpg())));

        String locked = file("locked.jpg", JpgLock.lock(jpg(), JpgLock.KIND_SECURITY, "porch888"));
        // With no security password stored, the locked file fails the check with 100001, and
        // playJpg refuses it with -1.
        assertAck(1, false, 100001, ctrl.checkAlarmJpg(201, locked));
        assertEquals(-1, ctrl.playJpg(null, locked));

        // A wrong stored password gives another code, 100003, from both the check and decryption,
        // and decryption also writes it into the shared state.
        ctrl.setSecurityPsw("porch999");
        assertAck(1, false, 100003, ctrl.checkAlarmJpg(201, locked));
        assertFalse(ctrl.decryptionJpg(locked, locked));
        assertEquals(100003, state.errInfo.errCode);

        ctrl.setSecurityPsw("porch888");
        assertAck(1, true, 0, ctrl.checkAlarmJpg(201, locked));
        // Slot 0 takes the bitmap from the decode listener and slot 1 the one shown on the view,
        // so the test can see that both get the same object.
        final Bitmap[] decoded = new Bitmap[2];
        ctrl.registerOnJpgDecodedListener(new OnJpgDecodedListener() {
            @Override
            public void onJpgDecoded(Bitmap bitmap) {
                decoded[0] = bitmap;
            }
        });
        assertTrue(ctrl.playJpg(new IXmGlView() {
            @Override
            public void showPicture(Bitmap bitmap) {
                decoded[1] = bitmap;
            }
        }, locked) > 0);
        // The decoded picture reaches the listener and the view through the main looper, so the
        // looper runs before either slot is read.
        ShadowLooper.idleMainLooper();
        assertEquals(32, decoded[0].getWidth());
        assertEquals(decoded[0], decoded[1]);

        // decrypted in place, the file is a plain picture from then on
        assertTrue(ctrl.decryptionJpg(locked, locked));
        // The same path as source and target is accepted, and afterwards BitmapFactory reads the
        // file with no password.
        assertNotNull(BitmapFactory.decodeFile(locked));
        assertAck(0, true, 0, ctrl.checkAlarmJpg(201, locked));
    }

    @Test
    public void ownerPasswordBelongsToItsCamera() throws IOException {
        // Owner passwords are stored per camera number with setOwnerAccount: nothing stored for
        // camera 101 gives 100002, a wrong one 100004 and the right one passes, while camera 102
        // still has nothing stored.
        String locked = file("owner.jpg", JpgLock.lock(jpg(), JpgLock.KIND_OWNER, "alice123"));
        assertAck(2, false, 100002, ctrl.checkAlarmJpg(101, locked));
        ctrl.setOwnerAccount(101, "alice124");
        assertAck(2, false, 100004, ctrl.checkAlarmJpg(101, locked));
        ctrl.setOwnerAccount(101, "alice123");
        assertAck(2, true, 0, ctrl.checkAlarmJpg(101, locked));
        assertAck(2, false, 100002, ctrl.checkAlarmJpg(102, locked));
        // decryption is given no camera: a stored owner password that fits opens it
        String dst = new File(folder.getRoot(), "open.jpg").getPath();
        // dst does not exist before the call, so a decodable file there was written by the
        // decryption.
        assertTrue(ctrl.decryptionJpg(locked, dst));
        assertNotNull(BitmapFactory.decodeFile(dst));
    }
}
