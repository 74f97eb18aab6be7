/*
 * Persists serialized TLS session bytes per process, host, chosen address and port, both in an
 * in-memory LRU and as files in the shared cache directory. saveSessionAsync queues writeSession
 * on a single background thread; it updates memory, trims old session files, and rewrites the
 * session file only when its MD5 changed. getCachedSession answers from memory and, on a miss,
 * loads a fresh file into memory for the next call. Keys need an address recorded by
 * HostAddressCache, so nothing is cached or found for a host before resolveAddresses has picked
 * one.
 */
package zeus.cache;

import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.SSLSession;

import org.apache.commons.io.IOUtils;
import org.obvabex.common.utils.ConvertUtil;
import org.obvabex.common.utils.ProcessUtil;

public class SslSessionCache {
    /**
     * One worker thread, so queued saves run one at a time in submission order and do not overlap
     * one another.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            return new Thread(runnable, "");
        }
    });
    /**
     * Capacity 8388608 is 8 MiB; sizeOf counts each value's byte length, so the limit is on total
     * bytes, and least recently used entries are evicted once it is exceeded.
     */
    public static LruCache<String, byte[]> memoryCache = new LruCache<String, byte[]>(8388608) {
        @Override
        public int sizeOf(String key, byte[] value) {
            return value.length;
        }
    };

    // Writes a session on the background executor.
    public static class SaveSessionTask implements Runnable {
        public final byte[] data;
        public final SSLSession session;

        public SaveSessionTask(SSLSession session, byte[] data) {
            this.session = session;
            this.data = data;
        }

        @Override
        public void run() {
            SslSessionCache.saveSession(this.session, this.data);
        }
    }

    public static void saveSession(SSLSession session, byte[] data) {
        writeSession(session, data);
    }

    // A cache file is fresh for one day after its last modification.
    public static boolean isFileFresh(File file) {
        // A file dated in the future gives a negative difference and counts as fresh; a missing
        // file has lastModified 0 and counts as stale.
        return System.currentTimeMillis() - file.lastModified() < 86400000;
    }

    // Key from the CRC32s of process name, host, the host's chosen address and port;
    // null when no address has been chosen for the host.
    @Nullable
    public static String buildCacheKey(String host, int port) {
        // The key is four decimal CRC32 values joined by underscores, in the shape 123_456_789_42;
        // the underscores are what writeSession's filter uses to tell session files from address
        // files.
        StringBuilder string = new StringBuilder();
        string.append(CacheHelper.crc32Of(ProcessUtil.getCurrentProcessName().getBytes()));
        string.append('_');
        string.append(CacheHelper.crc32Of(host.getBytes()));
        string.append('_');
        String hostAddress = HostAddressCache.getHostAddress(host);
        if (hostAddress == null) {
            return null;
        }
        string.append(CacheHelper.crc32Of(hostAddress.getBytes()));
        string.append('_');
        string.append(CacheHelper.crc32Of(String.valueOf(port).getBytes()));
        return string.toString();
    }

    public static void writeSession(SSLSession session, byte[] data) {
        // No key means no address is recorded for the peer host, so the session is neither cached
        // in memory nor written.
        String key = buildCacheKey(session.getPeerHost(), session.getPeerPort());
        if (key == null) {
            return;
        }
        // Memory is updated before any file work, so a later loadSession finds the session even if
        // the disk write fails.
        memoryCache.put(key, data);
        File[] listFiles = CacheHelper.getCacheDir().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Only names with an underscore count as session files; HostAddressCache files are
                // plain numbers and are never counted or deleted here.
                if (name.contains("_")) {
                    return true;
                }
                return false;
            }
        });
        if (listFiles != null) {
            final int maxSessionFiles = CacheHelper.getMaxSessionFiles();
            // At the limit, stale files are removed; above it, the oldest go until below the limit.
            if (listFiles.length >= maxSessionFiles) {
                ArrayList arrayList = new ArrayList(Arrays.asList(listFiles));
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    File staleCandidate = (File) it.next();
                    if (!isFileFresh(staleCandidate)) {
                        staleCandidate.delete();
                    }
                }
                if (listFiles.length > maxSessionFiles) {
                    // Sorted by lastModified ascending, oldest first, so the loop below removes
                    // the oldest files; equal times keep their order.
                    Collections.sort(arrayList, new Comparator<File>() {
                        @Override
                        public int compare(File file, File file2) {
                            return compareByModified(file, file2);
                        }

                        public int compareByModified(File file, File file2) {
                            long lastModified = file.lastModified();
                            long lastModified2 = file2.lastModified();
                            if (lastModified == lastModified2) {
                                return 0;
                            }
                            return lastModified > lastModified2 ? 1 : -1;
                        }
                    });
                    for (int i = 0; i < arrayList.size(); i++) {
                        arrayList.get(i);
                    }
                    // Example with a limit of 50 and 52 files: entries are deleted from the front
                    // until 49 remain, leaving room for the one about to be written.
                    while (arrayList.size() >= maxSessionFiles) {
                        ((File) arrayList.remove(0)).delete();
                    }
                }
            }
        }
        File file = CacheHelper.getCacheFile(key);
        if (file != null) {
            // The placeholder stands for no readable stored copy, so the comparison below differs
            // and the file is written.
            String storedMd5 = "NONE";
            if (file.exists()) {
                byte[] stored = readFileBytes(file);
                if (stored != null) {
                    storedMd5 = ConvertUtil.getMD5(stored);
                }
            }
            // Only rewrite the file when its content changed.
            if (!TextUtils.equals(ConvertUtil.getMD5(data), storedMd5)) {
                FileOutputStream fileOutputStream = null;
                try {
                    // Opening truncates an existing file; IOExceptions are dropped, and a failed
                    // write leaves the memory entry in place.
                    FileOutputStream fileOutputStream2 = new FileOutputStream(file);
                    try {
                        fileOutputStream2.write(data);
                        fileOutputStream2.close();
                        IOUtils.closeQuietly(fileOutputStream2);
                    } catch (IOException e) {
                        fileOutputStream = fileOutputStream2;
                        IOUtils.closeQuietly(fileOutputStream);
                    } catch (Throwable t) {
                        fileOutputStream = fileOutputStream2;
                        IOUtils.closeQuietly(fileOutputStream);
                        throw t;
                    }
                } catch (IOException e) {
                    IOUtils.closeQuietly(fileOutputStream);
                } catch (Throwable t) {
                    IOUtils.closeQuietly(fileOutputStream);
                    throw t;
                }
            }
        }
    }

    public static byte[] readFileBytes(File file) {
        FileInputStream fileInputStream = null;
        try {
            FileInputStream fileInputStream2 = new FileInputStream(file);
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while (true) {
                    // Reads 1024-byte chunks until read returns no bytes; an empty file gives an
                    // empty array, while a missing or unreadable one gives null.
                    int read = fileInputStream2.read(buffer);
                    if (read > 0) {
                        byteArrayOutputStream.write(buffer, 0, read);
                    } else {
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        IOUtils.closeQuietly(fileInputStream2);
                        return byteArray;
                    }
                }
            } catch (IOException e) {
                fileInputStream = fileInputStream2;
                IOUtils.closeQuietly(fileInputStream);
                return null;
            } catch (Throwable t) {
                fileInputStream = fileInputStream2;
                IOUtils.closeQuietly(fileInputStream);
                throw t;
            }
        } catch (IOException e) {
            IOUtils.closeQuietly(fileInputStream);
            return null;
        } catch (Throwable t) {
            IOUtils.closeQuietly(fileInputStream);
            throw t;
        }
    }

    // Returns only sessions already in memory; a fresh file is loaded into memory for later calls.
    @Nullable
    public static byte[] loadSession(String host, int port) {
        String key = buildCacheKey(host, port);
        if (key == null) {
            return null;
        }
        // A memory hit is returned without checking file age, so it lasts until evicted from the
        // LRU.
        byte[] cached = memoryCache.get(key);
        if (cached != null) {
            return cached;
        }
        File file = CacheHelper.getCacheFile(key);
        if (file != null && file.exists()) {
            // Stale files are deleted here rather than loaded, so expiry on disk happens on lookup
            // as well as during writes.
            if (!isFileFresh(file)) {
                file.delete();
            } else {
                byte[] stored = readFileBytes(file);
                if (stored != null) {
                    memoryCache.put(key, stored);
                }
            }
        }
        return null;
    }

    public static byte[] getCachedSession(String host, int port) {
        CacheHelper.logEvent("" + host);
        // The first event is counted on every lookup, before the blocked check; the second only on
        // a hit.
        if (CacheHelper.isCloudBlocked()) {
            return null;
        }
        byte[] loadSession = loadSession(host, port);
        if (loadSession == null) {
            return loadSession;
        }
        CacheHelper.logEvent("" + host);
        return loadSession;
    }

    public static void saveSessionAsync(SSLSession session, byte[] data) {
        CacheHelper.logEvent("" + session.getPeerHost());
        // Returns at once; the write happens later on the executor, and nothing is submitted while
        // blocked.
        if (!CacheHelper.isCloudBlocked()) {
            executor.submit(new SaveSessionTask(session, data));
        }
    }
}
