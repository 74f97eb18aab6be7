/*
 * Holds one row keyed by featureId and dataId, plus a status, two timestamps and an upload flag,
 * and can travel between processes as a Parcel. Every constructor sets the fields it does not take
 * to NONE, which FantasyDao treats as not set when it builds ContentValues. Equality and hash code
 * use only the two keys.
 */
package com.zalrelin.core.dao;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 数据实体类
 */
public class FantasyModel implements Parcelable {

    /**
     * Shared by the int and long fields; in comparisons with the long fields it widens to -1L.
     */
    public static final int NONE = -1;
    public String featureId = "";
    public String dataId = "";
    public int status = NONE;
    public long updateTime = NONE;
    public long uploadTime = NONE;
    public int hasUpload = NONE;

    public static final Parcelable.Creator<FantasyModel> CREATOR = new Creator<FantasyModel>() {
        @Override
        public FantasyModel createFromParcel(Parcel source) {
            return new FantasyModel(source);
        }

        @Override
        public FantasyModel[] newArray(int size) {
            return new FantasyModel[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes: two strings, an int, two longs, an int.
     * Changing one side without the other shifts every later field.
     */
    public FantasyModel(Parcel parcel) {
        featureId = parcel.readString();
        dataId = parcel.readString();
        status = parcel.readInt();
        updateTime = parcel.readLong();
        uploadTime = parcel.readLong();
        hasUpload = parcel.readInt();
    }


    public FantasyModel(String feature_id, String data_id, int status,
                        long update_time, long upload_time, int has_upload) {
        this.featureId = feature_id;
        this.dataId = data_id;
        this.status = status;
        this.updateTime = update_time;
        this.uploadTime = upload_time;
        this.hasUpload = has_upload;
    }

    public FantasyModel(String feature_id, String data_id, int status,
                        long update_time, long upload_time) {
        this(feature_id, data_id, status, update_time, upload_time, NONE);
    }

    public FantasyModel(String feature_id, String data_id) {
        this(feature_id, data_id, NONE, NONE, NONE);
    }

    public FantasyModel(String feature_id, String data_id, int status) {
        this(feature_id, data_id, status, NONE, NONE);
    }

    public FantasyModel(String feature_id, String data_id, int status,
                        long update_time) {
        this(feature_id, data_id, status, update_time, NONE);
    }

    /**
     * 核心方法，用于判断数据源唯一性
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FantasyModel)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        FantasyModel datas = (FantasyModel) obj;
        // Only the two keys are compared, so models that differ in status or times are equal, and
        // a Set or List lookup treats them as the same entry.
        return TextUtils.equals(this.featureId, datas.featureId) &&
                TextUtils.equals(this.dataId, datas.dataId);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since equal keys give equal concatenations; different splits
        // such as a+bc and ab+c share a hash but stay unequal.
        return (this.featureId + this.dataId).hashCode();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(featureId);
        dest.writeString(dataId);
        dest.writeInt(status);
        dest.writeLong(updateTime);
        dest.writeLong(uploadTime);
        dest.writeInt(hasUpload);
    }
}
