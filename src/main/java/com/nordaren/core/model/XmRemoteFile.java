/*
 * Carries a remote file's name, size and start and end times, and lets it be passed between
 * Android components as a Parcelable. writeToParcel and readFromParcel must stay in step: both
 * handle the name, start time, end time and size in exactly that order, and the two times travel
 * as epoch milliseconds.
 */
package com.nordaren.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

public class XmRemoteFile implements Parcelable {

    private String fileName;
    private int fileSize;
    private Time startTime;
    private Time endTime;

    public XmRemoteFile() {
    }

    public Time getEndTime() {
        return endTime;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public Time getStartTime() {
        return startTime;
    }

    public void setEndTime(Time endTime) {
        this.endTime = endTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setStartTime(Time startTime) {
        this.startTime = startTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        // Only the instant is written, not the Time's zone, so the reading side rebuilds both
        // times in its own default zone.
        long mil = startTime.toMillis(false);
        dest.writeLong(mil);
        mil = endTime.toMillis(false);
        dest.writeLong(mil);
        dest.writeInt(fileSize);
    }

    public static final Creator<XmRemoteFile> CREATOR = new Creator<XmRemoteFile>() {
        @Override
        public XmRemoteFile createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public XmRemoteFile[] newArray(int size) {
            return createArray(size);
        }
    };

    private static XmRemoteFile readFromParcel(Parcel in) {
        XmRemoteFile xmRemoteFile = new XmRemoteFile();
        xmRemoteFile.fileName = in.readString();
        // A fresh Time takes the default time zone, so set(mil) gives the same instant shown in
        // the receiver's local zone.
        xmRemoteFile.startTime = new Time();
        long mil = in.readLong();
        xmRemoteFile.startTime.set(mil);
        xmRemoteFile.endTime = new Time();
        mil = in.readLong();
        xmRemoteFile.endTime.set(mil);
        xmRemoteFile.fileSize = in.readInt();
        return xmRemoteFile;
    }

    private static XmRemoteFile[] createArray(int len) {
        return new XmRemoteFile[len];
    }
}
