/*
 * Plain mutable holder for one task's values, such as ids, titles, byte counts, status, control
 * and thread settings; it has no behaviour of its own.
 */
package com.syrenor.downloadlibrary;

/**
 * State of one download task as the engine sees it.
 */
public class DownloadTaskInfo {
    public long id;
    public long time;
    public String title;
    public String mimeType;
    public int status;
    public String fileName;
    public long currentBytes;
    public long totalBytes;
    public int control;
    public int supportNetWork;
    public String mediaUrl;
    public String threadsMsg;
    public String referer;
    public int threadNum;
    public int downloadType;
    public String originPath;
    public String remark;
    public String videoCover;
    public String videoDuration;
}
