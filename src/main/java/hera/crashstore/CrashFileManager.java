/*
 * Enumerates and prunes crash files: zip reports in the hera folder and native ".log" files in
 * ndk_crash, both sorted oldest first by a timestamp parsed from the name. Trimming first drops
 * files older than maxFileAgeMs, then lists again and deletes from the oldest end until one slot
 * below maxFileCount is free. Both limits are mutable statics shared by the two trim methods. The
 * class also writes a store's light report to a zip and hands the log list to ReportIterator for
 * upload.
 */
package hera.crashstore;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import hera.util.CommonUtils;
import org.zalronor.crash.upload.UploadBean;

/**
 * Manages crash report files stored on disk.
 * Provides file enumeration, trimming, cleanup, and zip file handling.
 */
public class CrashFileManager {

    /**
     * Trimming keeps at most maxFileCount - 1 files, so one slot stays open.
     */
    public static int maxFileCount = 10;
    /**
     * Default age limit of five days in milliseconds: 5 × 24 × 3600 × 1000 = 432,000,000.
     */
    public static long maxFileAgeMs = 5 * 24 * 3600 * 1000L;

    /**
     * Orders files by the timestamp in the name, not by lastModified. Names that do not parse
     * compare as 0, so they sort first and are the first removed by count trimming.
     */
    public static Comparator<File> fileTimeComparator = new Comparator<File>() {
        public int compare(File file1, File file2) {
            return Long.compare(parseTimestamp(CommonUtils.stripExtension(file1.getName())),
                    parseTimestamp(CommonUtils.stripExtension(file2.getName())));
        }
    };

    public static int getMaxFileCount() {
        return maxFileCount;
    }

    public static void setMaxFileCount(int count) {
        maxFileCount = count;
    }

    public static long getMaxFileAge() {
        return maxFileAgeMs;
    }

    public static void setMaxFileAge(long ageMs) {
        maxFileAgeMs = ageMs;
    }

    /**
     * Removes every non-zip entry in hera and then the whole internal crash folder; the zip files
     * in hera are left in place.
     */
    public static void clearAll(Context context) {
        List<File> others = listOtherEntries(context);
        for (File file : others) {
            try {
                CommonUtils.deleteRecursively(file);
            } catch (IOException e) {
                //ignored
            }
        }

        File crashDir = CrashDirectories.getCrashDir(context, false);
        if (crashDir.exists()) {
            try {
                CommonUtils.deleteRecursively(crashDir);
            } catch (IOException | IllegalArgumentException e) {
                //ignored
            }
        }
    }

    /**
     * Reads the digits after the last underscore, or the whole name when there is none, because
     * lastIndexOf then returns -1 and start + 1 is 0. A trailing ".zip" is cut off. For example,
     * "crash_12345.zip" and "12345" both give 12345, while null, names under five characters and
     * non-numeric text give 0.
     */
    public static long parseTimestamp(String name) {
        if (name == null || name.length() < 5) {
            return 0;
        }
        try {
            int start = name.lastIndexOf('_');
            String timestampStr;
            if (name.endsWith(".zip")) {
                timestampStr = name.substring(start + 1, name.length() - 4);
            } else {
                timestampStr = name.substring(start + 1);
            }
            return Long.parseLong(timestampStr);
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            return 0;
        }
    }

    public static void trimZipFiles(Context context) {
        List<File> zipFiles = listZipFiles(context);
        // The cutoff is in milliseconds, matching zip names made from currentTimeMillis; with the
        // default age, names that parse to 0 fall below it and are deleted.
        long cutoffTime = System.currentTimeMillis() - maxFileAgeMs;
        for (File file : zipFiles) {
            String name = file.getName();
            long fileTime = parseTimestamp(CommonUtils.stripExtension(name));
            if (fileTime < cutoffTime) {
                file.delete();
            }
        }

        // Lists the files again so count trimming sees only survivors of the age pass, and deletes
        // from index 0, the oldest. For example, 12 files with maxFileCount 10 give an excess of
        // 3, leaving 9; an excess of zero or less deletes nothing.
        List<File> remainingFiles = listZipFiles(context);
        int excess = remainingFiles.size() + 1 - maxFileCount;
        for (int i = 0; i < excess; i++) {
            remainingFiles.get(i).delete();
        }
    }

    /**
     * A null store does nothing. The old output is deleted before writing, so if building or
     * writing fails the output file is left absent rather than stale.
     */
    public static void writeReport(Context context, CrashStore crashStore, File outputFile) {
        if (crashStore == null) {
            return;
        }
        if (outputFile.exists()) {
            outputFile.delete();
        }
        try {
            CommonUtils.writeBytes(crashStore.buildLightReport(context).zipData, outputFile);
        } catch (IOException e) {
            //ignored
        }
    }

    /**
     * Returns an empty list when hera cannot be listed; getHeraDir has already tried to create a
     * missing hera.
     */
    @NonNull
    public static List<File> listZipFiles(Context context) {
        List<File> zipFiles = new ArrayList<>();
        File heraDir = CrashDirectories.getHeraDir(context);
        File[] files = heraDir.listFiles();
        if (files == null) {
            files = new File[0];
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".zip")) {
                zipFiles.add(file);
            }
        }
        Collections.sort(zipFiles, fileTimeComparator);
        return zipFiles;
    }

    /**
     * Collects everything in hera that is not a regular .zip file, including timestamp folders and
     * directories whose names end in .zip.
     */
    public static List<File> listOtherEntries(Context context) {
        List<File> others = new ArrayList<>();
        File heraDir = CrashDirectories.getHeraDir(context);
        File[] files = heraDir.listFiles();
        if (files == null) {
            files = new File[0];
        }
        for (File file : files) {
            if (!file.isFile() || !file.getName().endsWith(".zip")) {
                others.add(file);
            }
        }
        return others;
    }

    public static void trimLogFiles(Context context) {
        List<File> logFiles = listLogFiles(context);
        long cutoffTime = System.currentTimeMillis() - maxFileAgeMs;
        for (File file : logFiles) {
            String name = file.getName();
            try {
                // Log names are whole seconds, scaled to milliseconds. A name that is not a plain
                // number is deleted outright rather than kept.
                long fileTime = Long.parseLong(CommonUtils.stripExtension(name)) * 1000L;
                if (fileTime < cutoffTime) {
                    file.delete();
                }
            } catch (NumberFormatException e) {
                file.delete();
            }
        }

        // Applies the same count trimming as for zip files: oldest first, leaving at most
        // maxFileCount - 1.
        List<File> remainingFiles = listLogFiles(context);
        int excess = remainingFiles.size() + 1 - maxFileCount;
        for (int i = 0; i < excess; i++) {
            remainingFiles.get(i).delete();
        }
    }

    public static List<File> listLogFiles(Context context) {
        List<File> logFiles = new ArrayList<>();
        File ndkCrashDir = CrashDirectories.getNdkCrashDir(context);
        // getNdkCrashDir already tries to create the folder, so this guard covers only a failed
        // creation or a non-directory at that path.
        if (!ndkCrashDir.exists() || !ndkCrashDir.isDirectory()) {
            return logFiles;
        }
        File[] files = ndkCrashDir.listFiles();
        if (files == null) {
            files = new File[0];
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".log")) {
                logFiles.add(file);
            }
        }
        Collections.sort(logFiles, fileTimeComparator);
        return logFiles;
    }

    /**
     * The iterator works on the log list as it is at call time; files added later are not visited.
     */
    public static Iterator<CrashReport> createReportIterator(Context context, UploadBean uploadBean) {
        List<File> logFiles = listLogFiles(context);
        return new ReportIterator(logFiles, context, uploadBean);
    }
}
