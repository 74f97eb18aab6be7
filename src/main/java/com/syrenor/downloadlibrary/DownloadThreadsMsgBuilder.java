/*
 * Converts the per-thread progress of a multi-threaded download to and from a JSON array string.
 * Each SingleThreadBean holds one thread's byte range, progress, status and retry data.
 * transferThreadsInfo writes the beans out, and refreshThreadInfoList reads such a string back and
 * merges each entry into a list by thread index through updateBean. The JSON keys 'failedNum' and
 * 'httpcode' differ from the field names, so both directions must change together.
 */
package com.syrenor.downloadlibrary;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Threaded description,  Multi-thread tool
 */

public class DownloadThreadsMsgBuilder {

    public static final String TAG = "DownloadMsgBuilder";

    public static class SingleThreadBean implements Serializable {
        /**
         * Stays -1 only for beans built directly; parsed beans get 0 when the key is absent.
         */
        public int index = -1;
        public long startPos;
        public long endPos;
        public long currentByte;// current download size
        public int status;
        public int failNum;
        public long retryAfter;
        public int httpCode;

        public SingleThreadBean() {

        }

        /**
         * Copies every field, index included, into this bean. A null source leaves it unchanged.
         */
        public void copyData(SingleThreadBean threadEntity) {
            if (threadEntity == null) {
                return;
            }
            index = threadEntity.index;
            startPos = threadEntity.startPos;
            endPos = threadEntity.endPos;
            currentByte = threadEntity.currentByte;
            status = threadEntity.status;
            failNum = threadEntity.failNum;
            retryAfter = threadEntity.retryAfter;
            httpCode = threadEntity.httpCode;
        }

        /**
         * Two beans are equal when their index matches, whatever their progress, and updateBean
         * relies on this to find the entry to overwrite. Non-bean arguments fall back to identity.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof SingleThreadBean) {
                SingleThreadBean threadEntity = (SingleThreadBean) o;
                return threadEntity.index == index;
            }
            return super.equals(o);
        }

        @Override
        public String toString() {
            return "index: " + index + ", startPos: " + startPos + ", endPos: " + endPos +
                    ", status=" + status + ", currentByte=" + currentByte + ", failNum: "+ failNum +
                    ", retryAfter: " + retryAfter;
        }
    }

    /**
     * Merges into oldList in place, creating a new list when it is null, and returns it. Empty
     * data or malformed JSON returns null. Missing keys default to 0, so an entry without an index
     * lands on thread 0.
     */
    public static List<SingleThreadBean> refreshThreadInfoList(List<SingleThreadBean> oldList, String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(data);
            List<SingleThreadBean> list = oldList;
            if (list == null) {
                list = new ArrayList<>();
            }
            for(int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                SingleThreadBean bean = new SingleThreadBean();
                bean.index = object.optInt("index");
                bean.currentByte = object.optLong("currentByte");
                bean.status = object.optInt("status");
                bean.startPos = object.optLong("startPos");
                bean.endPos = object.optLong("endPos");
                bean.failNum = object.optInt("failedNum");
                bean.retryAfter = object.optLong("retryAfter");
                bean.httpCode = object.optInt("httpcode");
                updateBean(list, bean);
            }
            return list;
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * A null or empty list gives an empty string, which refreshThreadInfoList turns back into null
     * rather than an empty list. An entry whose put fails is left out of the array.
     */
    public static String transferThreadsInfo(List<SingleThreadBean> list) {
        if (list == null || list.size() == 0) {
            return "";
        }
        JSONArray array = new JSONArray();
        for (SingleThreadBean bean : list) {
            JSONObject object = new JSONObject();
            try {
                object.put("index", bean.index);
                object.put("startPos", bean.startPos);
                object.put("endPos", bean.endPos);
                object.put("status", bean.status);
                object.put("retryAfter", bean.retryAfter);
                object.put("currentByte", bean.currentByte);
                object.put("failedNum", bean.failNum);
                object.put("httpcode", bean.httpCode);
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array.toString();
    }

    /**
     * Searches linearly with equals, which compares thread index. The first match receives the new
     * values; otherwise the bean itself is appended. The list therefore keeps one entry per index,
     * provided it held no duplicates before.
     */
    public static void updateBean(List<SingleThreadBean> list, SingleThreadBean bean) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            SingleThreadBean threadEntity = list.get(i);
            if (threadEntity.equals(bean)) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            list.add(bean);
        } else {
            list.get(index).copyData(bean);
        }
    }

}
