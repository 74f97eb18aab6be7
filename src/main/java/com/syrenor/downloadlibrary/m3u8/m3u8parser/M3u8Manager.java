/*
 * Coordinates M3U8 work for callers. obtainM3u8List fetches a master playlist on a background
 * thread and hands the variant list to requestListener through a main-thread Handler. parser and
 * parserSynchronously read a local playlist file and parse it with M3u8Parser.
 * replaceM3u8FileContent points each parsed segment at a downloaded file in the folder and saves
 * the playlist again. Listeners are read when results arrive, so they must be set before the work
 * starts.
 */
package com.syrenor.downloadlibrary.m3u8.m3u8parser;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class M3u8Manager {

    public M3u8Parser parser = new M3u8Parser();

    public M3u8ParseCallback parserListener;

    public M3u8Fetcher fetcher;

    /**
     * Created only when the manager is built on the main thread. When it is null, the results of
     * obtainM3u8List are dropped.
     */
    public Handler handler;

    public OnM3u8RequestListener requestListener;

    public M3u8Manager() {
        if (M3u8Utils.isMainThread()) {
            // The no-argument Handler binds to the looper of the constructing thread, here the
            // main one. Message 1 carries the variant list.
            handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            if (requestListener != null) {
                                requestListener.onGetM3u8UrlList((List<M3u8SubUrlData>)msg.obj);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    private void notifyParserStart() {
        if (parserListener!=null) {
            parserListener.onEmpty();
        }
    }

    /**
     * Pairs segments with file names by position and drops segments beyond the last name. For
     * example, five segments and three names rename the first three and remove the last two.
     * Removal runs from the end so the indexes stay valid.
     */
    private void updateSegmentUrls(List<M3u8Segment> segments, List<String> fileNames) {
        if (segments == null || fileNames == null) {
            return;
        }
        int minLen = Math.min(segments.size(), fileNames.size());
        for (int i = 0; i < minLen; i++) {
            M3u8Segment segment = segments.get(i);
            segment.setUrl(fileNames.get(i));
        }

        if (minLen < segments.size()) {
            for (int i = segments.size() - 1; i >= minLen; i--) {
                segments.remove(i);
            }
        }
    }

    public void obtainM3u8List(final String url) {
        // Runs off the calling thread so the network fetch does not block it. The fetcher is
        // created on first use and kept.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (fetcher == null) {
                    fetcher = new M3u8Fetcher();
                }
                String content = fetcher.fetch(url);
                List<M3u8SubUrlData> urlList = null;
                // Empty content, for example from a failed fetch, gives a single entry holding the
                // original URL with unknown resolution and bandwidth, so the listener still
                // receives one entry.
                if (parser == null || TextUtils.isEmpty(content)) {
                    urlList = new ArrayList<>();
                    M3u8SubUrlData data = new M3u8SubUrlData(url);
                    urlList.add(data);
                } else {
                    urlList =  parser.parseSubUrls(url, content);
                }

                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(1, urlList));
                }
            }
        }).start();
    }

    /**
     * With an empty url or path the listener gets onEmpty and nothing is read or parsed.
     */
    public void parser(final String url, final String m3u8Path) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(m3u8Path)) {
            notifyParserStart();
            return;
        }
        // Reads the file on the calling thread; only the parse is asynchronous, and it reports to
        // parserListener.
        String content = M3u8FileUtils.readFileToString(m3u8Path);
        if (parser!=null) {
            parser.parseAsync(url, content, parserListener);
        }
    }

    public M3u8Manager setParserListener(M3u8ParseCallback parserListener) {
        this.parserListener = parserListener;
        return this;
    }

    public M3u8Manager setRequestListener(OnM3u8RequestListener listener) {
        this.requestListener = listener;
        return this;
    }

    /**
     * Reads and parses on the calling thread and returns the segments, or null for an empty URL or
     * path.
     */
    public List<M3u8Segment> parserSynchronously(String url, String filePath) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(filePath) && parser != null) {
            String data = M3u8FileUtils.readFileToString(filePath);
            List<M3u8Segment> segments = parser.parsePlaylist(url, data);
            return segments;
        }
        return null;
    }

    /**
     * A null or empty segment list, or a folder path that is empty or missing, returns false
     * without writing.
     */
    public boolean replaceM3u8FileContent(String folderPath, List<M3u8Segment> segments) {
        if (segments!=null && segments.size() > 0) {
            List<String> fileNames = M3u8FileUtils.listFileNamesAt(folderPath);
            if (fileNames == null) {
                return false;
            }
            // Orders names by their integer value, for example '2' before '10', where string order
            // would put '10' first. Names that do not parse as integers, such as '3.ts', count as
            // 0.
            Collections.sort(fileNames, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareNumericStrings((String) o1, (String) o2);
                }
                int compareNumericStrings(String str1, String str2) {
                    int val1 = 0;
                    int val2 = 0;
                    try {
                        val1 = Integer.valueOf(str1);
                    } catch (Exception e) {
                        //do nothing...
                    }
                    try {
                        val2 = Integer.valueOf(str2);
                    } catch (Exception e) {
                        //do nothing...
                    }
                    return val1 - val2;
                }

            });
            updateSegmentUrls(segments, fileNames);
            // Saves with the rewritten segment names and returns the parser's result.
            return parser.saveSegments(folderPath, segments);
        }
        return false;
    }
}
