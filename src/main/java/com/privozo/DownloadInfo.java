/*
 * Carries one download's state between components as a Parcelable. It is filled from a
 * DownloadTaskInfo and refreshed in place by updateValues for the same task id. It is also written
 * to a Parcel and read back from one field by field. The HTTP code and failure message do not come
 * from the task: the task constructor sets them to -1 and an empty string, and updates leave them
 * alone.
 */
package com.privozo;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrenor.downloadlibrary.DownloadTaskInfo;

public class DownloadInfo implements Parcelable {

    /**
     * Field initialisers run before any constructor body, so these defaults only last under the
     * empty constructor; the other two constructors overwrite them.
     */
    public int mDownloadType = 0;

    public String mOriginPath = "";

    public String mRemark = "";

    /**
     * 视频封面
     */
    public String mVideoCover = "";

    public String mVideoDuration = "";

    /**
     * Leaves mDownloadType at 0, the four strings above empty, and all fields declared below at
     * null or 0.
     */
    public DownloadInfo(){
    }

    public DownloadInfo(DownloadTaskInfo info) {
        mTime = info.time;
        mTitle = info.title;
        mMimeType = info.mimeType;
        mStatus = info.status;
        mFileName = info.fileName;
        mCurrentByte = info.currentBytes;
        mTotalByte = info.totalBytes;
        // Not copied from the task; these start at -1 and an empty string.
        mHttpCode = -1;
        mFailedMsg = "";
        mId = info.id;
        mControl = info.control;
        mSupportNetWork = info.supportNetWork;
        mMediaUrl = info.mediaUrl;
        mThreadsMsg = info.threadsMsg;
        mReferer = info.referer;
        mThreadNum = info.threadNum;
        mDownloadType = info.downloadType;
        mOriginPath = info.originPath;
        mRemark = info.remark;
        mVideoCover = info.videoCover;
        mVideoDuration = info.videoDuration;
    }

    /**
     * Must read exactly the types, in the same order, that writeToParcel writes, starting with
     * status, HTTP code and id. A new field has to be added at the same position in both.
     */
    public DownloadInfo(Parcel in) {
        mStatus = in.readInt();
        mHttpCode = in.readInt();
        mId = in.readLong();
        mFailedMsg = in.readString();
        mFileName = in.readString();
        mCurrentByte = in.readLong();
        mTotalByte = in.readLong();
        mControl = in.readInt();
        mMimeType = in.readString();
        mTime = in.readLong();
        mSupportNetWork = in.readInt();
        mMediaUrl = in.readString();
        mTitle = in.readString();
        mThreadsMsg = in.readString();
        mReferer = in.readString();
        mThreadNum = in.readInt();
        mDownloadType = in.readInt();
        mOriginPath = in.readString();
        mRemark = in.readString();
        mVideoCover = in.readString();
        mVideoDuration = in.readString();
    }

    public int mStatus;
    public int mHttpCode;
    public long mId;
    public String mFailedMsg;
    public String mFileName;
    public long mCurrentByte;
    public long mTotalByte;
    public int mControl;
    public String mMimeType;
    public long mTime;
    public int mSupportNetWork;
    public String mMediaUrl;
    public String mTitle;
    public String mThreadsMsg;
    public String mReferer;
    public int mThreadNum;

    @Override
    public String toString() {
        return "mId = " + mId + ", title=" + mTitle + ", mFileName=" + mFileName
                + ", mStatus=" + mStatus + ", mMimeType=" + mMimeType
                + ", mFailMsg=" + mFailedMsg + ", httpCode=" + mHttpCode
                + ", currentByte=" + mCurrentByte
                + " mTotalBytes = " + mTotalByte
                + " mSupportNetWork = " + mSupportNetWork
                + " mRemark = " + mRemark;
    }

    public void updateValues(DownloadTaskInfo info) {
        // Ignores null and any task with a different id, so one object never takes on another
        // download's state. The id, HTTP code and failure message are never changed here.
        if (info == null || info.id != mId) {
            return;
        }

        mMimeType = info.mimeType;
        mStatus = info.status;
        mFileName = info.fileName;
        mCurrentByte = info.currentBytes;
        mTotalByte = info.totalBytes;
        mControl = info.control;
        mMediaUrl = info.mediaUrl;
        mTime = info.time;
        mSupportNetWork = info.supportNetWork;
        mTitle = info.title;
        mThreadsMsg = info.threadsMsg;
        mReferer = info.referer;
        mThreadNum = info.threadNum;
        mDownloadType = info.downloadType;
        mOriginPath = info.originPath;
        mRemark = info.remark;
        mVideoCover = info.videoCover;
        mVideoDuration = info.videoDuration;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mStatus);
        dest.writeInt(mHttpCode);
        dest.writeLong(mId);
        dest.writeString(mFailedMsg);
        dest.writeString(mFileName);
        dest.writeLong(mCurrentByte);
        dest.writeLong(mTotalByte);
        dest.writeInt(mControl);
        dest.writeString(mMimeType);
        dest.writeLong(mTime);
        dest.writeInt(mSupportNetWork);
        dest.writeString(mMediaUrl);
        dest.writeString(mTitle);
        dest.writeString(mThreadsMsg);
        dest.writeString(mReferer);
        dest.writeInt(mThreadNum);
        dest.writeInt(mDownloadType);
        dest.writeString(mOriginPath);
        dest.writeString(mRemark);
        dest.writeString(mVideoCover);
        dest.writeString(mVideoDuration);
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel in) {
            return new DownloadInfo(in);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };
}
