/*
 * Turns M3U8 playlist text into M3u8Segment lists and writes segment lists back into a playlist
 * file. A body containing EXT-X-STREAM-INF is treated as a multi-variant list, and only its first
 * variant is followed. That variant is fetched with M3u8Fetcher and split on #EXTINF: into
 * segments, whose URIs UrlUtils resolves against the playlist URL. parseAsync does this fetch on a
 * new thread and hands the text back through handler, so the callback runs on the thread that
 * built the parser. parsePlaylist does the same steps synchronously. parseSubUrls lists every
 * variant instead, keeping one per resolution.
 */
package com.syrenor.downloadlibrary.m3u8.m3u8parser;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class M3u8Parser {

    public M3u8Parser() {

        // The no-argument Handler binds to the current thread's Looper, so handler exists only
        // when M3u8Utils.isMainThread() returned true at construction. Otherwise it stays null,
        // and parseAsync then delivers nothing after a background fetch.
        if (M3u8Utils.isMainThread()) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // What 1 is the only message posted, and it carries {url, body, callback}.
                    // Parsing then runs on the handler's thread rather than on the worker thread.
                    if (msg.what == 1) {
                        Object[] obj = (Object[]) msg.obj;
                        notifyResult((String) obj[0], (String) obj[1], (M3u8ParseCallback) obj[2]);
                    }
                }
            };
        }
    }

    /**
     * A trailing comma of the EXTINF tag is dropped before parsing, so "9.96," gives 9.96f. Text
     * that still fails to parse, such as "9.96,title" (which keeps its title), yields 0.
     */
    private float parseDuration(@NonNull String dur) {
        float duration = 0;
        if (dur.endsWith(",")) {
            dur = dur.substring(0, dur.length() - 1);
        }

        try {
            duration = Float.parseFloat(dur);
        } catch (NumberFormatException e) {
        }
        return duration;
    }

    private M3u8Segment parseSegment(@NonNull String url, @NonNull String data) {

        M3u8Segment segment = null;

        String[] tags = data.split("\n");
        if (tags.length >= 2) {

            String dur = tags[0].trim(); // duration
            String ts = tags[1].trim(); // ts url
            ts = UrlUtils.resolveUrl(url, ts);
            segment = new M3u8Segment(ts, parseDuration(dur));
        }

        return segment;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler;

    /**
     * parse in mainthread
     *
     * @param url  url
     * @param body body
     */
    private void notifyResult(String url, String body, M3u8ParseCallback callback) {
        // Runs on the caller's thread for media playlists and on the handler's thread after a
        // background fetch. A null or empty list goes to onEmpty.
        List<M3u8Segment> segs = parseSegments(url, body);
        if (callback != null) {
            if (segs != null && segs.size() > 0) {
                callback.onSuccess(segs);
            } else {
                callback.onEmpty();
            }
        }
    }

    private List<M3u8Segment> parseSegments(String url, String body) {
        List<M3u8Segment> segments = null;
        if (!TextUtils.isEmpty(body)) {
            // Splitting on the tag leaves the header in segs[0], which is skipped. Each later
            // piece is one segment, so three #EXTINF: tags give three entries in playlist order. A
            // body without the tag returns null, not an empty list.
            String[] segs = body.split("#EXTINF:");
            if (segs.length > 1) {
                segments = new ArrayList<>(segs.length - 1);
                for (int i = 1; i < segs.length; i++) {
                    M3u8Segment segment = parseSegment(url, segs[i]);
                    segments.add(segment);
                }
            }
        }

        return segments;
    }

    private String findFirstStreamUrl(String url, String body) {
        String streamUrl = null;
        if (!TextUtils.isEmpty(body)) {
            // found the first stream url
            String[] streams = body.split("EXT-X-STREAM-INF:");
            // streams[1] begins with the attribute line of the first variant, so its second line
            // is that variant's URI, which is resolved against the master playlist URL.
            if (streams.length > 1) {
                String[] first = streams[1].split("\n");
                streamUrl = first[1].trim();
                streamUrl = UrlUtils.resolveUrl(url, streamUrl);
            }
        }

        return streamUrl;
    }

    public String buildSegmentsText(List<M3u8Segment> segs) {
        String allTs = "";
        if (segs != null) {
            for (int i = 0; i < segs.size(); i++) {
                M3u8Segment segment = segs.get(i);
                // Each segment becomes one "#EXTINF:<duration>,\n<url>\n" pair, so duration 10.0
                // with a.ts gives "#EXTINF:10.0,\na.ts\n". A null list gives an empty string.
                allTs = allTs + "#EXTINF:" + segment.getDuration() + ",\n" + segment.getUrl() + "\n";
            }
        }
        return allTs;
    }

    /**
     * parse playlist
     *
     * @param url  url
     * @param body body
     * @return segments
     */
    public List<M3u8Segment> parsePlaylist(String url, String body) {
        String first;
        List<M3u8Segment> segments;
        if (!TextUtils.isEmpty(body)) {

            // For a master playlist, this blocks the calling thread on a network fetch of the
            // first variant. Segment URIs are then resolved against the variant URL, not the
            // master URL.
            if (body.contains("EXT-X-STREAM-INF:")) {
                // found the first stream url
                first = findFirstStreamUrl(url, body);
                if (TextUtils.isEmpty(first)) {
                    return null;
                }
                String first_body = new M3u8Fetcher().fetch(first);
                segments = parseSegments(first, first_body);
            } else {
                segments = parseSegments(url, body);
            }

        } else {
            segments = null;
        }
        return segments;
    }

    /**
     * parse async
     *
     * @param url      url
     * @param body     body
     * @param callback callback
     */
    public void parseAsync(final String url, final String body, final M3u8ParseCallback callback) {
        if (!TextUtils.isEmpty(body)) {

            if (body.contains("EXT-X-STREAM-INF:")) {
                // found the first stream url
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String first = findFirstStreamUrl(url, body);
                        // Each call starts a new thread. If no variant URI is found, or handler is
                        // null, the callback is not invoked.
                        if (TextUtils.isEmpty(first)) {
                            return;
                        }
                        String first_body = new M3u8Fetcher().fetch(first);
                        if (handler != null) {
                            Object[] temp = new Object[3];
                            temp[0] = first;
                            temp[1] = first_body;
                            temp[2] = callback;
                            Message msg = handler.obtainMessage(1, temp);
                            handler.sendMessage(msg);
                        }
                    }
                }).start();
            } else {
                // A media playlist needs no network, so it is parsed and reported on the calling
                // thread before parseAsync returns.
                notifyResult(url, body, callback);
            }
        } else if (callback != null) {
            callback.onEmpty();
        }
    }

    /**
     * save segments
     *
     * @param file defined file
     * @param segs segments
     * @return is save successfully
     */
    public boolean saveSegments(@NonNull String file, List<M3u8Segment> segs) {
        // Rewrites an existing playlist file: the header up to the first #EXTINF: is kept, the new
        // segments follow, and #EXT-X-ENDLIST closes it. Returns false without writing when segs
        // produces no text or the file reads as empty.
        String allSegs = buildSegmentsText(segs);

        boolean isAllSuccess = false;
        if (!TextUtils.isEmpty(allSegs)) {
            String oldcontent = M3u8FileUtils.readFileToString(file);
            if (!TextUtils.isEmpty(oldcontent)) {
                String content;
                int index = oldcontent.indexOf("#EXTINF:");
                // index > 0 means a header comes before the first segment. With no #EXTINF: at
                // all, or one at position 0, a minimal VOD header replaces the whole file content.
                if (index > 0) {
                    content = oldcontent.substring(0, index);
                    // Makes sure the kept header ends on its own line before the segments are
                    // appended.
                    if (!content.endsWith("\n")) {
                        content = content + "\n";
                    }
                    content = content + allSegs + "#EXT-X-ENDLIST";
                } else {
                    // may be error file
                    content = "#EXTM3U" + "\n"
                            + "#EXT-X-VERSION:5" + "\n"
                            + "#EXT-X-PLAYLIST-TYPE:VOD" + "\n"
                            + allSegs
                            + "#EXT-X-ENDLIST";
                }

                isAllSuccess = M3u8FileUtils.writeStringToFile(file, content);
            }
        }

        return isAllSuccess;
    }

    /**
     * Empty or "unknown" resolutions never count as duplicates, so every such variant is kept. A
     * known resolution already in the list makes the caller skip the later variant.
     */
    private boolean containsResolution(List<M3u8SubUrlData> list, M3u8SubUrlData data) {
        //存在相同的清晰度只取第一个
        if (list == null || data == null || TextUtils.equals(data.resolution, "unknown") || TextUtils.isEmpty(data.resolution)) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(data.resolution, list.get(i).resolution)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each piece after EXT-X-STREAM-INF: has its attribute line first and its URI second.
     * Attributes are split on commas and then on "=", and only BANDWIDTH and NAME are read,
     * compared case-insensitively. A quoted value that contains a comma is therefore cut at that
     * comma.
     */
    public List<M3u8SubUrlData> parseSubUrls(@NonNull String url, @NonNull String body) {
        List<M3u8SubUrlData> urls = new ArrayList<>();
        boolean isFound = false;
        if (body.contains("EXT-X-STREAM-INF:")) {
            // multiple stream
            String[] streams = body.split("EXT-X-STREAM-INF:");
            if (streams.length > 1) {
                for (int i = 1; i < streams.length; i++) {
                    String[] temp = streams[i].split("\n");
                    if (temp.length > 1) {
                        M3u8SubUrlData subUrlData = new M3u8SubUrlData();
                        String info = temp[0];
                        String[] tmpInfo = info.split(",");
                        for (int j = 0; j < tmpInfo.length; j++) {
                            String[] bandWidthInfo = tmpInfo[j].split("=");
                            if (bandWidthInfo.length > 1) {
                                String key = bandWidthInfo[0];
                                String value = bandWidthInfo[1];
                                if (TextUtils.equals(key.toUpperCase(), "BANDWIDTH")) {
                                    subUrlData.bandWidth = value;
                                } else if (TextUtils.equals(key.toUpperCase(), "NAME")) {
                                    subUrlData.resolution = M3u8Utils.stripQuotes(value);
                                }
                                // Runs after every key=value pair, so until NAME is seen the
                                // resolution is derived from the bandwidth read so far. A later
                                // NAME overwrites it.
                                if (TextUtils.equals(subUrlData.resolution, "unknown") || TextUtils.isEmpty(subUrlData.resolution)) {
                                    subUrlData.resolution = M3u8Utils.getResolutionFromBandWidth(subUrlData.bandWidth);
                                }
                            }
                        }
                        String subUrl = temp[1].trim();
                        // A trailing comma on the URI line is removed before the URI is resolved
                        // against the master URL.
                        if (subUrl.endsWith(",")) {
                            subUrl = subUrl.substring(0, subUrl.length() - 1);
                        }
                        subUrlData.url = UrlUtils.resolveUrl(url, subUrl);
                        if (!containsResolution(urls, subUrlData)) {
                            urls.add(subUrlData);
                        }
                    }
                }

                // Set once the body splits into at least one variant, even if no piece had a URI
                // line, so the fallback below is skipped in that case.
                isFound = true;
            }
        }

        // has only one resolution
        if (!isFound) {
            // With no variants, the input URL itself is the single entry, with neither bandwidth
            // nor resolution set.
            M3u8SubUrlData subUrlData = new M3u8SubUrlData();
            subUrlData.url = url;
            urls.add(subUrlData);
        }

        return urls;
    }
}
