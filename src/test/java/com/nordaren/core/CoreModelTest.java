package com.nordaren.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.text.format.Time;

import com.nordaren.core.model.XmRemoteFile;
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
        parcel.setDataPosition(0);
        XmRemoteFile back = XmRemoteFile.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("rec_001.h264", back.getFileName());
        assertEquals(4096, back.getFileSize());
        assertEquals(start.toMillis(false), back.getStartTime().toMillis(false));
        assertEquals(end.toMillis(false), back.getEndTime().toMillis(false));
    }
}
