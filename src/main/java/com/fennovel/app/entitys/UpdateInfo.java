/*
 * Holds an update-check reply together with the download progress, and is Parcelable so it can
 * travel in Intents or Bundles. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and CREATOR is the entry the platform uses to rebuild instances. The
 * three progress fields are the only ones with setters.
 */
package com.fennovel.app.entitys;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The update check's reply (versionCode ... upgradeIdentity, from the server) plus the download
 * progress UpdateManager reports through it (updateState 0 = found, 1 = started, 2 = progress).
 */
public class UpdateInfo implements Parcelable {
    private String versionCode;
    private String versionNo;
    private String downUrl;
    private String newContent;
    private String creationDate;
    /** 1 = a forced update. */
    private int upgradeIdentity;

    /**
     * Download progress is updateLength out of updateMaxSize, both counted in the same unit. For
     * example, 512 of 2048 is a quarter done.
     */
    private int updateState;
    private long updateMaxSize;
    private long updateLength;

    public UpdateInfo() {
    }

    /**
     * The reads must match writeToParcel field for field, in order and type. A new field has to be
     * added at the same place in both methods.
     */
    protected UpdateInfo(Parcel in) {
        versionCode = in.readString();
        versionNo = in.readString();
        downUrl = in.readString();
        newContent = in.readString();
        creationDate = in.readString();
        upgradeIdentity = in.readInt();
        updateState = in.readInt();
        updateMaxSize = in.readLong();
        updateLength = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(versionCode);
        dest.writeString(versionNo);
        dest.writeString(downUrl);
        dest.writeString(newContent);
        dest.writeString(creationDate);
        dest.writeInt(upgradeIdentity);
        dest.writeInt(updateState);
        dest.writeLong(updateMaxSize);
        dest.writeLong(updateLength);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel in) {
            return new UpdateInfo(in);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getNewContent() {
        // The only getter that maps null to "", so release notes can be shown without a null
        // check.
        return newContent == null ? "" : newContent;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public int getUpgradeIdentity() {
        return upgradeIdentity;
    }

    public int getUpdateState() {
        return updateState;
    }

    public void setUpdateState(int updateState) {
        this.updateState = updateState;
    }

    public long getUpdateMaxSize() {
        return updateMaxSize;
    }

    public void setUpdateMaxSize(long updateMaxSize) {
        this.updateMaxSize = updateMaxSize;
    }

    public long getUpdateLength() {
        return updateLength;
    }

    public void setUpdateLength(long updateLength) {
        this.updateLength = updateLength;
    }
}
