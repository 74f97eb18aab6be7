/*
 * Collects the data for one crash report and packs it into a zip held in memory. Collectors write
 * files into crashDir through CrashFileStore, and key/value pairs and small files through
 * CrashMemoryStore; buildReport then zips the non-empty crashDir files (full reports only) and the
 * in-memory files under a "crash/" folder, with crash.log rendered from the collected values.
 * Before each file is added, FilterHelper searches the preferences file of every key pattern the
 * name starts with for an earlier upload with the same stack hash or content hash; on a hit the
 * file is left out and a "path_<pattern>" value naming the stored entry goes into crash.log
 * instead. restoreEntries records such entries for a finished zip so later reports can be filtered
 * against it.
 */
package hera.crashstore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.zalronor.crash.HeraStore;
import org.zalronor.crash.collector.ANRCollector;
import org.zalronor.crash.collector.MemoryInfoCollector;

import hera.util.CommonUtils;

public class CrashStore implements HeraStore {
    /**
     * Holds the file-based parts of the report; created by the constructor if missing, read by
     * buildReport and deleted by clearCrashDir.
     */
    public final File crashDir;
    /**
     * getMemoryStore and getFileStore hand out these same two instances, both bound to this
     * store's crashDir and maps.
     */
    public final CrashMemoryStore memoryStore = new CrashMemoryStore();
    public final CrashFileStore fileStore = new CrashFileStore();

    /**
     * Key prefix to strategy; a key matches every pattern it starts with, and because HashMap
     * order is unspecified, so is the order in which several matching patterns are tried.
     */
    public Map<String, HeraStore.FilterStrategy> filterStrategies = new HashMap<>();
    /**
     * Shared between buildReport and restoreEntries: buildReport puts the stack hash under
     * "trace", and restoreEntries reads a content hash under each entry's file name.
     */
    public Map<String, String> extras = new HashMap<>();

    public CrashStore(@NonNull File crashDir, @Nullable Throwable crashThrowable) {
        this.crashDir = crashDir;
        if (!crashDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            crashDir.mkdirs();
        }
        // A null throwable yields no stack hash, so buildReport writes no trace_hash comment or
        // "trace" extra and STACK lookups find nothing.
        this.crashThrowable = crashThrowable;
    }

    @Nullable
    public final Throwable crashThrowable;

    public File getCrashDir() {
        return crashDir;
    }

    @Override
    public void setFilterStrategy(String keyPattern, HeraStore.FilterStrategy strategy) {
        // A null strategy removes the pattern, so it neither filters nor is recorded by
        // restoreEntries.
        if (strategy == null) {
            filterStrategies.remove(keyPattern);
        } else {
            filterStrategies.put(keyPattern, strategy);
        }
    }

    @Override
    public MemoryStore getMemoryStore() {
        return memoryStore;
    }

    @Override
    public FileStore getFileStore() {
        return fileStore;
    }

    // 取 key 中最后一个 '/' 之后的部分；以 '/' 结尾时返回 crash/ 目录项
    private String fileNameOf(String key) {
        if (key == null) {
            return null;
        }
        try {
            // Examples: "crash/a.log" gives "a.log"; a key with no '/' is returned whole, since -1
            // plus 1 is 0; "crash/" or the empty string gives "crash/".
            int index = key.lastIndexOf('/') + 1;
            if (index == key.length()) {
                return crashEntryName("");
            }
            return key.substring(index);
        } catch (IndexOutOfBoundsException e) {
        }
        return null;
    }

    /**
     * Every zip entry lives under this folder; "" yields the folder entry itself.
     */
    private String crashEntryName(String file) {
        if (file == null) {
            return null;
        }
        return "crash/" + file;
    }

    /**
     * Walks the entries of a zip without extracting anything: each name is only resolved under the
     * app files directory to check that it stays inside, then every pattern that prefixes the
     * entry's file name saves sourceZipPath under the stack hash and the entry's content hash. A
     * SecurityException or IOException is caught and ends the walk, so later entries are not
     * recorded.
     */
    public void restoreEntries(@NonNull Context context, byte[] zipData, @NonNull String sourceZipPath) {
        ByteArrayInputStream bis = new ByteArrayInputStream(zipData);
        ZipInputStream zis = new ZipInputStream(bis);
        try {
            String prefix = context.getFilesDir().getCanonicalPath();
            ZipEntry zipEntry;
            // Read once for all entries; null when buildReport recorded no stack hash.
            String traceHash = extras.get("trace");
            while ((zipEntry = zis.getNextEntry()) != null) {
                File outFile = new File(prefix, zipEntry.getName());
                String canonicalFilePath = outFile.getCanonicalPath();
                if (!canonicalFilePath.startsWith(prefix)) {
                    // 防止 ../ 攻击
                    throw new SecurityException("Illegal Zip Entry Path: " + zipEntry.getName());
                } else {
                    String name = fileNameOf(zipEntry.getName());
                    // Null when no content hash was put under this name; REPORT and BOTH then save
                    // nothing, while STACK and ANY still save under the stack hash.
                    String bytesHash = extras.get(name);
                    for (String keyPattern : filterStrategies.keySet()) {
                        if (name.startsWith(keyPattern)) {
                            FilterHelper.saveEntry(context, keyPattern, traceHash, bytesHash, 
                                    filterStrategies.get(keyPattern), sourceZipPath);
                        }
                    }
                }
            }
        } catch (IOException | SecurityException e) {
        } finally {
            CommonUtils.closeAndLog(zis);
            CommonUtils.closeAndLog(bis);
        }
    }

    /**
     * Failures are ignored, so callers cannot tell whether files remain.
     */
    public void clearCrashDir() {
        try {
            CommonUtils.deleteRecursively(crashDir);
        } catch (IOException e) {
        }
    }

    /**
     * Returns ("path_" + pattern, stored entry) for the first matching pattern whose lookup finds
     * a live entry, or null. The content hash is computed once, on the first non-STACK pattern,
     * and reused; for example key "anr_1.txt" with pattern "anr" set to REPORT hashes the bytes
     * and searches "crash_anr".
     */
    private Pair<String, String> applyFilterToBytes(Context context, String key, byte[] bytes, String traceHash) throws IOException {
        String entry = null;
        String matchedPattern = null;
        String bytesHash = null;
        for (String keyPattern : filterStrategies.keySet()) {
            if (key.startsWith(keyPattern)) {
                matchedPattern = keyPattern;
                FilterStrategy strategy = filterStrategies.get(keyPattern);
                if (strategy != null) {
                    if (strategy == FilterStrategy.STACK) {
                        entry = FilterHelper.findStoredEntry(context, keyPattern, traceHash, null, strategy);
                    } else {
                        bytesHash = (bytesHash == null) ? FilterHelper.hashBytes(bytes) : bytesHash;
                        entry = FilterHelper.findStoredEntry(context, keyPattern, traceHash, 
                                bytesHash, strategy);
                    }
                    if (entry != null) {
                        break;
                    }
                }
            }
        }
        // matchedPattern is the hit's pattern here, because the loop breaks right after setting
        // it.
        return entry != null ? Pair.create("path_" + matchedPattern, entry) : null;
    }

    /**
     * Same search as applyFilterToBytes, but the content hash comes from the file on disk and is
     * taken only if a non-STACK pattern matches.
     */
    private Pair<String, String> applyFilterToFile(Context context, String key, File file, String traceHash) throws IOException {
        String entry = null;
        String matchedPattern = null;
        String bytesHash = null;
        for (String keyPattern : filterStrategies.keySet()) {
            if (key.startsWith(keyPattern)) {
                matchedPattern = keyPattern;
                FilterStrategy strategy = filterStrategies.get(keyPattern);
                if (strategy != null) {
                    if (strategy == FilterStrategy.STACK) {
                        entry = FilterHelper.findStoredEntry(context, keyPattern, traceHash, null, strategy);
                    } else {
                        bytesHash = (bytesHash == null) ? FilterHelper.hashFile(file) : bytesHash;
                        entry = FilterHelper.findStoredEntry(context, keyPattern, traceHash, 
                                bytesHash, strategy);
                    }
                    if (entry != null) {
                        break;
                    }
                }
            }
        }
        return entry != null ? Pair.create("path_" + matchedPattern, entry) : null;
    }

    /**
     * forCrash controls only whether crashDir files are added; in-memory files and crash.log are
     * always added. As a side effect the memory store may gain path_, has_traces, has_dump and
     * is_native values.
     */
    public CrashReport buildReport(Context context, boolean forCrash) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(baos);

        // crash 是存放 StackTrace 与 Dump 文件的目录
        ZipEntry crashDirEntry = new ZipEntry(crashEntryName(""));
        // generate trace hash comment
        String traceHash = FilterHelper.traceHash(crashThrowable);
        // The trace_hash comment carries the stack hash inside the zip; extras keeps it for a
        // later restoreEntries on this store.
        if (traceHash != null) {
            crashDirEntry.setComment("trace_hash:" + traceHash);
            extras.put("trace", traceHash);
        }
        // The folder entry is always written first, so even a report with no data gives a zip with
        // one entry.
        zos.putNextEntry(crashDirEntry);

        boolean hasTraces = false;
        boolean hasDump = false;
        if (forCrash) {
            // 组装日志文件
            File[] files = crashDir.listFiles();
            // listFiles returns null when crashDir is missing or unreadable; the report then holds
            // only memory data.
            if (files != null) {
                for (File file : files) {
                    // Empty files are skipped outright: not zipped, not filtered and not counted
                    // in the flags.
                    if (file.length() > 0) {
                        String fileKey = file.getName();
                        if (MemoryInfoCollector.isDumpFile(fileKey)) {
                            hasDump = true;
                        }
                       if (ANRCollector.isANRFile(fileKey)) {
                            hasTraces = true;
                        }
                        // On a hit the file stays out of the zip and its stored location goes into
                        // crash.log as a path_ value.
                        Pair<String, String> path = applyFilterToFile(context, fileKey, file, traceHash);
                        if (path != null) {
                            memoryStore.putValue(path.first, path.second);
                        } else {
                            ZipEntry ze = new ZipEntry(crashEntryName(fileKey));
                            zos.putNextEntry(ze);
                            // This stream is closed after copying.
                            InputStream fis = new FileInputStream(file);
                            try {
                                CommonUtils.copyStream(fis, zos);
                            } finally {
                                CommonUtils.closeAndLog(fis);
                            }
                            zos.closeEntry();
                        }
                    }
                }
            }
        }

        // 有栈信息时记录 traces、dump 标记
        String stackTrace = memoryStore.getValue("STACK_TRACE");
        // Flags are written only when STACK_TRACE is set; for buildLightReport both are "0"
        // because crashDir is not scanned.
        if (stackTrace != null) {
            memoryStore.putValue("has_traces", hasTraces ? "1" : "0");
            memoryStore.putValue("has_dump", hasDump ? "1" : "0");
            // 判断是否 Native crash
            if (stackTrace.contains("*** *** *** *** *** ***")) {
                memoryStore.putValue("is_native", "1");
            } else {
                memoryStore.putValue("is_native", "0");
            }
        }

        // 组装内存文件
        Map<String, byte[]> files = memoryStore.buildFileMap();
        // files is the copy returned by buildFileMap, so replacing crash.log below changes only
        // this report, not memoryStore.files.
        List<String> fileKeys = new ArrayList<>(files.keySet());
        // crash.log goes last and is built again then, so it records the path_ values that the
        // filters of the other in-memory files add.
        if (fileKeys.remove("crash.log")) {
            fileKeys.add("crash.log");
        }
        for (String key : fileKeys) {
            if (key.equals("crash.log")) {
                // Rebuilt here so path_ values added by earlier iterations appear; if "anr.txt"
                // hits pattern "anr", crash.log then holds path_anr=<entry>.
                files.put(key, memoryStore.buildCrashLog());
            }
            byte[] bytes = files.get(key);
            // Null or empty files are dropped without a zip entry.
            if (bytes == null || bytes.length == 0) {
                continue;
            }
            // crash.log is filtered like any other key whenever a pattern prefixes it.
            Pair<String, String> path = applyFilterToBytes(context, key, bytes, traceHash);
            if (path != null) {
                memoryStore.putValue(path.first, path.second);
            } else {
                ZipEntry ze = new ZipEntry(crashEntryName(key));
                zos.putNextEntry(ze);
                zos.write(bytes);
                zos.closeEntry();
            }
        }

        // Closing writes the zip's central directory, so toByteArray must come after it to get a
        // complete archive.
        zos.flush();
        zos.close();
        byte[] zipData = baos.toByteArray();
        // The crash.log is returned even if it was filtered from the zip.
        byte[] crashLogData = files.get("crash.log");
        return new CrashReport(zipData, crashLogData);
    }

    /**
     * Uses memory data only; dump and trace files in crashDir stay out and has_traces and has_dump
     * are "0".
     */
    public CrashReport buildLightReport(Context context) throws IOException {
        return buildReport(context, false);
    }

    /**
     * Maps each key to a path under crashDir, so whatever is written here is zipped by buildReport
     * when forCrash is true.
     */
    public class CrashFileStore implements HeraStore.FileStore {

        /**
         * Private, so only the enclosing CrashStore creates the instance.
         */
        private CrashFileStore() {
        }

        @Override
        public void putByCopy(@NonNull String key, @NonNull File file) throws IOException {
            File target = new File(crashDir, key);
            CommonUtils.copyFile(file, target);
        }

        @Override
        public FileOutputStream putByStream(@NonNull String key) throws FileNotFoundException {
            // The caller owns and must close the stream; an existing file of that name is
            // truncated.
            File target = new File(crashDir, key);
            return new FileOutputStream(target);
        }

        @Override
        public File putByFile(@NonNull String key) {
            // Only builds the path; nothing is created until the caller writes it.
            return new File(crashDir, key);
        }
    }

    @VisibleForTesting
    public class CrashMemoryStore implements HeraStore.MemoryStore {
        /**
         * fileName to bytes; putFile keeps each entry at most 102400 bytes.
         */
        public Map<String, byte[]> files = new HashMap<>();
        /**
         * LinkedHashMap keeps first-insertion order, which is the order of the remaining pairs in
         * crash.log; putting a key again keeps its place.
         */
        public Map<String, String> values = new LinkedHashMap<>();

        @Override
        public void putValue(String key, String value) {
            // A null key is ignored.
            if (key == null) {
                return;
            }

            // ',' and '=' separate pairs in crash.log, so they are replaced in keys and ',' in
            // values: putValue("a,b=c", "x,y") stores "a;b-c" as "x;y". An '=' inside a value is
            // kept.
            if (key.contains(",")) {
                key = key.replace(',', ';');
            }

            if (key.contains("=")) {
                key = key.replace('=', '-');
            }

            if (value != null && value.contains(",")) {
                value = value.replace(',', ';');
            }

            // 除了栈与 ActivityTrace 信息不要太长外，其它的 value 超过 500 个字符就进行截断
            if (!"STACK_TRACE".equals(key) &&
                    !"ActivityTrace".equals(key)) {
                // A 600-char value keeps its first 500 chars; exactly 500 is kept whole.
                if (value != null && value.length() > 500) {
                    value = value.substring(0, 500);
                }
            }
            // Null is stored as the text "null", so getValue returns non-null for any key that was
            // put.
            if (value == null) {
                value = "null";
            }
            values.put(key, value);
        }

        @Override
        public String getValue(String key) {
            return values.get(key);
        }

        @Override
        public void putFile(String fileName, byte[] data) {
            // Null data is ignored and leaves any earlier file of that name in place.
            if (data == null) {
                return;
            }

            // The limit is 102400 bytes; a larger file is replaced by the marker text rather than
            // cut, while exactly 102400 bytes is kept.
            if (data.length > 100 * 1024) {
                data = "Error: too large".getBytes(Charset.forName("UTF-8"));
            }
            files.put(fileName, data);
        }

        @Override
        public void putFile(String fileName, String value) {
            putFile(fileName, value.getBytes(Charset.forName("UTF-8")));
        }

        @Override
        public void putFile(String fileName, @NonNull InputStream inputStream) {
            // The whole stream is buffered first, so the size limit applies only after reading it
            // fully.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            CommonUtils.copyStream(inputStream, baos);
            putFile(fileName, baos.toByteArray());
        }

        @Override
        public void putFile(String fileName, File file) throws FileNotFoundException {
            // A missing file throws FileNotFoundException before anything is stored; an opened
            // stream is always closed.
            InputStream is = new FileInputStream(file);
            try {
                putFile(fileName, is);
            } finally {
                CommonUtils.closeAndLog(is);
            }
        }

        @Override
        public byte[] getFile(String fileName) {
            return files.get(fileName);
        }

        private Map<String, byte[]> buildFileMap() throws IOException {
            // The returned copy always holds the full crash.log, while the copy put into files
            // goes through putFile and its size limit.
            synchronized (this) {
                Map<String, byte[]> nFiles = new HashMap<>(files);
                nFiles.put("crash.log", buildCrashLog());
                // 记录到 MemoryStore 中
                putFile("crash.log", buildCrashLog());
                return nFiles;
            }
        }

        @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
        public byte[] buildCrashLog() {
            // Renders values as "{key=value,...}": STACK_TRACE, pkg and source first, then the
            // other keys in insertion order, channel last. Example: pkg="a", x="1", channel="c"
            // gives "{pkg=a,x=1,channel=c}".
            StringBuilder sb = new StringBuilder("{");
            String stackTrace = values.get("STACK_TRACE");
            if (stackTrace != null) {
                sb.append("STACK_TRACE")
                        .append('=')
                        .append(stackTrace)
                        .append(',');
            }
            String pkg = values.get("pkg");
            if (pkg != null) {
                sb.append("pkg")
                        .append('=')
                        .append(pkg)
                        .append(',');
            }
            String source = values.get("source");
            if (source != null) {
                // A newline after source starts the remaining pairs on a new line.
                sb.append("source")
                        .append('=')
                        .append(source)
                        .append(',')
                        .append('\n');
            }
            Set<String> keys = values.keySet();
            for (String key : keys) {
                String value = values.get(key);
                if (!key.equals("STACK_TRACE") &&
                        !key.equals("pkg") &&
                        !key.equals("source") &&
                        !key.equals("channel")) {
                    sb.append(key).append('=').append(value);
                    // Only one trailing newline per value is removed.
                    if (sb.charAt(sb.length() - 1) == '\n') {
                        // 去掉 value 末尾的换行
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    // Values of 15 chars or more end their line; shorter ones share it with the
                    // next pair.
                    if (value != null && value.length() >= 15) {
                        sb.append(',').append('\n');
                    } else {
                        sb.append(',');
                    }
                }
            }
            String channel = values.get("channel");
            if (channel != null) {
                sb.append("channel").
                        append('=').
                        append(channel).
                        append('\n');
            }
            // Strips every trailing ',' and '\n' so the last pair sits right before '}'; '{' is
            // neither, so with no values the result is "{}".
            while (true) {
                int index = sb.length() - 1;
                if (index > 0 && sb.charAt(index) == ',' || sb.charAt(index) == '\n') {
                    // 删除末尾的 ',' 与 '\n'
                    sb.deleteCharAt(index);
                } else {
                    break;
                }
            }

            sb.append('}');
            return sb.toString().getBytes(Charset.forName("UTF-8"));
        }
    }

    /**
     * Keeps, per key pattern, a preferences file mapping stack and content hashes to the entry of
     * an earlier report whose name ends in '_' plus its upload time in seconds; lookups delete and
     * ignore entries older than retentionMillis.
     */
    @VisibleForTesting
    public static class FilterHelper {
        private static final String KEY_APP_VERSION_CODE = "a_v_c";
        private static final String KEY_RULE_VERSION_CODE = "h_r_v_c";
        private static final int RULE_VERSION_CODE = 1;

        // 数据保存一个月，用于过滤
        public static long retentionMillis = 30 * 24 * 3600 * 1000L;
        // 过滤掉 entry，表示该 entry 已经被上传，不再重复上传
        public static String findStoredEntry(Context context, String suffix, String traceHash, String bytesHash, HeraStore.FilterStrategy strategy) {
            // applyFilterToBytes and applyFilterToFile reach loadStoredEntry through this method.
            return loadStoredEntry(context, suffix, traceHash, bytesHash, strategy);
        }

        @VisibleForTesting
        public static String traceHash(@Nullable Throwable crashThrowable) {
            // No throwable or no frames gives null, which disables STACK lookups and saves.
            if (crashThrowable == null) {
                return null;
            }
            StackTraceElement[] traceElements = crashThrowable.getStackTrace();
            if (traceElements.length == 0) {
                return null;
            }

            // Frames 0, 2 and 3 are hashed and frame 1 is skipped: frames A, B, C, D hash the text
            // of A, C and D; two frames hash only A.
            String keyContent = formatFrame(traceElements[0]);
            StringBuilder builder = new StringBuilder(keyContent);
            if (traceElements.length >= 3) {
                builder.append(formatFrame(traceElements[2]));
            }
            if (traceElements.length >= 4) {
                builder.append(formatFrame(traceElements[3]));
            }
            return CommonUtils.stringMd5(builder.toString());
        }

        public static String formatFrame(StackTraceElement traceElement) {
            // No line numbers are included, so edits that only shift lines keep the hash; example
            // output "a.B.run(B.java)".
            return traceElement.getClassName() +
                    "." +
                    traceElement.getMethodName() +
                    (traceElement.isNativeMethod() ?
                            "(Native Method)" :  traceElement.getFileName() != null ?
                            "(" + traceElement.getFileName() + ")" : "(Unknown Source)");
        }

        @VisibleForTesting
        public static String hashBytes(byte[] bytes) {
            return CommonUtils.bytesMd5(bytes);
        }

        @VisibleForTesting
        public static String hashFile(File file) {
            return CommonUtils.fileMd5(file);
        }

        @SuppressLint("ApplySharedPref")
        public static String loadStoredEntry(@NonNull Context context, @NonNull String suffix,
                                              @Nullable String traceHash, @Nullable String bytesHash,
                                              @Nullable HeraStore.FilterStrategy strategy) {
            // A null strategy finds nothing.
            if (strategy == null) {
                return null;
            }
            String entry = null;
            SharedPreferences sp = context.getSharedPreferences(prefsName(suffix), Context.MODE_PRIVATE);
            // retentionMillis is 30 days, 2,592,000,000 ms; the 1000L keeps the product a long,
            // and entries at or before this cutoff are expired.
            long expiredTime = System.currentTimeMillis() - retentionMillis;
            // 优先顺序是 traceHash, bytesHash
            String firstKey;
            String secondKey;
            switch (strategy) {
                case STACK:
                    // 基于栈进行单独 filter
                    firstKey = traceHash;
                    secondKey = null;
                    break;
                case REPORT:
                    // 基于 dump、anr 等文件的 Hash 进行 filter
                    firstKey = bytesHash;
                    secondKey = null;
                    break;
                case BOTH:
                    // 栈 + 其它文件
                    firstKey = traceHash + bytesHash;
                    secondKey = null;
                    break;
                case ANY:
                    // traceHash 与 bytesHash 任意一个中就 filter
                    firstKey = traceHash;
                    // ANY tries the stack hash, then the content hash; saveEntry stores the same
                    // entry under both, so either can hit.
                    secondKey = bytesHash;
                    break;
                default:
                    firstKey = null;
                    secondKey = null;
                    break;
            }
            String[] queryKeys = {firstKey, secondKey};

            // Null keys are skipped; the first live entry found ends the search.
            for (String key : queryKeys) {
                if (key != null) {
                    entry = sp.getString(key, null);
                    if (entry != null) {
                        // An entry without a readable time parses as 0, so it counts as expired
                        // and is deleted.
                        long entryTs = parseTimestamp(entry);
                        if (entryTs > expiredTime) {
                            break;
                        } else {
                            // The expired key is deleted synchronously and entry reset, so an
                            // expired hit never reaches the caller.
                            sp.edit().remove(key).commit();
                            entry = null;
                        }
                    }
                }
            }
            return entry;
        }

        public static long parseTimestamp(String entry) {
            long timestamp = 0;
            // Names shorter than 15 chars give 0; otherwise the digits after the last '_', minus a
            // ".zip" ending, are read as seconds. Example: "r_a_123456789.zip" gives 123456789000
            // ms; text that is not a number also gives 0.
            if (entry == null || entry.length() < 15) {
                return timestamp;
            }
            try {
                int uploadTsPos = entry.lastIndexOf('_') + 1;
                String uploadTs;
                if (entry.endsWith(".zip")) {
                    uploadTs = entry.substring(uploadTsPos, entry.length() - 4);
                } else {
                    uploadTs = entry.substring(uploadTsPos);
                }
                timestamp = Long.parseLong(uploadTs) * 1000;
            } catch (NumberFormatException | IndexOutOfBoundsException ignore) {
            }
            return timestamp;
        }

        /**
         * 保存 entry 与 hash 的映射。如果rule或者版本变化的话，就先清空已有记录
         */
        @SuppressLint("ApplySharedPref")
        @VisibleForTesting
        public static void saveEntry(@NonNull Context context, @NonNull String suffix,
                                             @Nullable String traceHash, @Nullable String bytesHash,
                                             @Nullable HeraStore.FilterStrategy strategy, @NonNull String entry) {
            // A null strategy stores nothing, not even the version keys.
            if (strategy == null) {
                return;
            }
            String firstKey;
            String secondKey;
            // Empty or null hashes give null keys, which are skipped below; BOTH needs both
            // hashes, and ANY writes the entry under each hash present.
            switch (strategy) {
                case STACK:
                    // 基于栈进行单独 filter
                    firstKey = TextUtils.isEmpty(traceHash) ? null : traceHash;
                    secondKey = null;
                    break;
                case REPORT:
                    // 基于 dump、anr 等文件的 Hash 进行 filter
                    firstKey = TextUtils.isEmpty(bytesHash) ? null : bytesHash;
                    secondKey = null;
                    break;
                case BOTH:
                    // 栈 + 其它文件
                    firstKey = (TextUtils.isEmpty(traceHash) || TextUtils.isEmpty(bytesHash)) ?
                            null : traceHash + bytesHash;
                    secondKey = null;
                    break;
                case ANY:
                    // traceHash 与 bytesHash 任意一个中就 filter
                    firstKey = TextUtils.isEmpty(bytesHash) ? null : bytesHash;
                    secondKey = TextUtils.isEmpty(traceHash) ? null : traceHash;
                    break;
                default:
                    firstKey = null;
                    secondKey = null;
                    break;
            }
            SharedPreferences sp = context.getSharedPreferences(prefsName(suffix), Context.MODE_PRIVATE);
            SharedPreferences.Editor e = sp.edit();
            int appVersion = CommonUtils.getVersionCode(context);
            int appVersionNow = sp.getInt(KEY_APP_VERSION_CODE, -1);
            // A changed app version code wipes all stored hashes, so an older build's uploads
            // never filter the new build's crashes. Editor.clear() is applied before the puts at
            // commit, so the version key and the new entry survive it.
            if (appVersionNow != appVersion) {
                e.clear();
                e.putInt(KEY_APP_VERSION_CODE, appVersion);
            }
            // A missing rule key reads as RULE_VERSION_CODE, so a fresh file is never cleared here
            // and the key is written only after a mismatch.
            int ruleVersionNow = sp.getInt(KEY_RULE_VERSION_CODE, RULE_VERSION_CODE);
            if (ruleVersionNow != RULE_VERSION_CODE) {
                e.clear();
                e.putInt(KEY_RULE_VERSION_CODE, RULE_VERSION_CODE);
            }
            if (firstKey != null) {
                e.putString(firstKey, entry);
            }
            if (secondKey != null) {
                e.putString(secondKey, entry);
            }
            // commit() writes synchronously, so the record is on disk before the caller moves on.
            e.commit();
        }

        public static String prefsName(@NonNull String suffix) {
            // Example: pattern "anr" uses the preferences file "crash_anr", so each pattern keeps
            // its own hashes.
            return "crash" + "_" + suffix;
        }
    }
}
