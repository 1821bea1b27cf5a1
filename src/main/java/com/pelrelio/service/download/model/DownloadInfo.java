/*
 * Parcelable description of a download request sent from client to service. The service passes the
 * camera id and file name to the SDK and opens the save path for the output.
 */
package com.pelrelio.service.download.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One recording to download: the camera, its remote file name and the local path to save to.
 */
public class DownloadInfo implements Parcelable {
    private int cameraId;
    private String fileName;
    private String savePath;

    public DownloadInfo(int cameraId, String fileName, String savePath) {
        this.cameraId = cameraId;
        this.fileName = fileName;
        this.savePath = savePath;
    }

    public int getCameraId() {
        return cameraId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSavePath() {
        return savePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, id then name then path, must match the read order in createFromParcel,
        // or the fields swap.
        dest.writeInt(cameraId);
        dest.writeString(fileName);
        dest.writeString(savePath);
    }

    public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel source) {
            // Java evaluates the arguments left to right, so the two readString calls give name
            // and then path, as written.
            return new DownloadInfo(source.readInt(), source.readString(), source.readString());
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };
}
