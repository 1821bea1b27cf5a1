/*
 * Parcelable wrapper for one progress value, carried across the binder in onDownloadPos.
 */
package com.pelrelio.service.download.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Download progress: pos is the percent done (0 to 100).
 */
public class DownloadAckInfo implements Parcelable {
    private int pos;

    public DownloadAckInfo(int pos) {
        this.pos = pos;
    }

    public int getPos() {
        return pos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only pos is written, so createFromParcel reads a single int back.
        dest.writeInt(pos);
    }

    /**
     * CREATOR is the field the Parcelable machinery uses to rebuild the object on the receiving
     * side.
     */
    public static final Parcelable.Creator<DownloadAckInfo> CREATOR = new Parcelable.Creator<DownloadAckInfo>() {
        @Override
        public DownloadAckInfo createFromParcel(Parcel source) {
            return new DownloadAckInfo(source.readInt());
        }

        @Override
        public DownloadAckInfo[] newArray(int size) {
            return new DownloadAckInfo[size];
        }
    };
}
