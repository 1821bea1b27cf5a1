/*
 * Unit tests, run on Robolectric for the Android classes, that pin down firmware version support,
 * the round trip of a remote file through a Parcel, and how cache and device keys are built with
 * and without a prefix. The key test changes AppConfig's static appType and prefix and restores
 * them in finally, so later tests do not run with those values.
 */
package com.nordaren.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.text.format.Time;

import com.nordaren.core.config.AppConfig;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.util.CacheKeyUtils;
import com.nordaren.core.util.DeviceKeyBuilder;
import com.nordaren.core.util.FirmwareVersions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreModelTest {

    @Test
    public void firmwareVersionRules() {
        // types 0-2: a listed year or version anywhere in the string
        assertTrue(FirmwareVersions.isSupported(0, "IPC_2016_V3.01.00"));
        assertFalse(FirmwareVersions.isSupported(1, "IPC_2019_V3.01.00"));
        // type 2 refuses V3.02.80 of 2017
        assertFalse(FirmwareVersions.isSupported(2, "IPC_2017_V3.02.80"));
        assertTrue(FirmwareVersions.isSupported(2, "IPC_2017_V3.02.70"));
        // types 3 and 4 compare the third '_' field
        assertTrue(FirmwareVersions.isSupported(3, "a_b_V3.06.01"));
        assertFalse(FirmwareVersions.isSupported(3, "a_b_V3.05.70"));
        assertFalse(FirmwareVersions.isSupported(4, "a_b_V3.06.70"));
        assertTrue(FirmwareVersions.isSupported(4, "a_b_V3.10.00"));
        assertFalse(FirmwareVersions.isSupported(3, "V3.06.01"));
        assertFalse(FirmwareVersions.isSupported(5, "a_b_V9.99.99"));
    }

    @Test
    public void remoteFileThroughParcel() {
        Time start = new Time();
        start.set(0, 30, 10, 5, 6, 2020);
        Time end = new Time();
        end.set(0, 40, 10, 5, 6, 2020);
        XmRemoteFile file = new XmRemoteFile();
        file.setFileName("rec_001.h264");
        file.setFileSize(4096);
        file.setStartTime(start);
        file.setEndTime(end);

        Parcel parcel = Parcel.obtain();
        file.writeToParcel(parcel, 0);
        // The read position must go back to the start before the file is read back.
        parcel.setDataPosition(0);
        XmRemoteFile back = XmRemoteFile.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("rec_001.h264", back.getFileName());
        assertEquals(4096, back.getFileSize());
        // Times are compared as millis, so the test checks that the instant survives, not the Time
        // object.
        assertEquals(start.toMillis(false), back.getStartTime().toMillis(false));
        assertEquals(end.toMillis(false), back.getEndTime().toMillis(false));
    }

    @Test
    public void cacheAndDeviceKeyRules() {
        // the app's own type: lower case and trimmed, never a prefix
        assertEquals("alice@x.com", CacheKeyUtils.normalizeKey(" Alice@X.com "));
        // With the app's own type, buildKey with 1 gives the first six characters of the key plus
        // the upper-cased serial, with 0 only the six characters, and with a null key an empty
        // string.
        XmDevice own = new XmDevice(1, "x1", "cam", null, 0, 0);
        assertEquals("abcdefX1", DeviceKeyBuilder.buildKey(1, "abcdefgh", own));
        assertEquals("abcdef", DeviceKeyBuilder.buildKey(0, "abcdefgh", own));
        assertEquals("", DeviceKeyBuilder.buildKey(1, null, own));

        int appType = AppConfig.appType;
        // appType -1 with prefix "ab" makes keys take the "#ab#" form.
        AppConfig.appType = -1;
        AppConfig.prefix = "ab";
        try {
            // A plain key is trimmed, lower-cased and prefixed; a key already carrying "#ab#" is
            // kept as it is, case included.
            assertEquals("#ab#alice", CacheKeyUtils.normalizeKey(" Alice"));
            assertEquals("#ab#Alice", CacheKeyUtils.normalizeKey("#ab#Alice"));
            assertEquals("alice", CacheKeyUtils.stripPrefix("#ab#alice"));
            // a shared device keys on its owner, the part of the name after '@' without the prefix
            XmDevice shared = new XmDevice(2, "y2", "cam@#ab#alice99", null, 0, 0);
            shared.setmOwnerType(XmDevice.Share);
            // The owner "alice99", stripped of "#ab#", gives the six characters "alice9" in place
            // of the given key, followed by the upper-cased serial.
            assertEquals("alice9Y2", DeviceKeyBuilder.buildKey(1, "abcdefgh", shared));
            assertEquals("alice9Y2", DeviceKeyBuilder.buildFullKey("abcdefgh", shared));
            shared.setmName("@alice99");
            // Without "#ab#" after '@', the owner is not used, and the given key "bob" is expected
            // whole, followed by "Y2".
            assertEquals("bobY2", DeviceKeyBuilder.buildFullKey("bob", shared));
        } finally {
            AppConfig.appType = appType;
            AppConfig.prefix = "";
        }
    }
}
