/*
 * Locates and prunes the on-disk areas used for crash data: "crash" and "hera" folders under the
 * app's files directory, an optional "crash" folder under external files, and an app directory
 * named "ndk_crash". The getters build each path and, except getCrashDir with create false, make
 * the folder when it is absent. The cleanup methods walk these folders and delete entries by age
 * or against the upload time stored in CrashPrefs. Each IOException is ignored, so a failed delete
 * leaves that entry and moves on to the next.
 */
package hera.crashstore;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import hera.util.CommonUtils;

/**
 * Manages directory paths for crash data storage.
 * Provides access to upload directories, crash logs, ndk logs, etc.
 */
public class CrashDirectories {

    /**
     * Deletes the non-zip entries of the hera folder, as listed by
     * CrashFileManager.listOtherEntries, whose last-modified time is more than ten minutes old.
     * For example, an entry modified 11 minutes ago is removed and one modified 9 minutes ago is
     * kept.
     */
    public static void cleanOldDirs(Context context) {
        List<File> others = CrashFileManager.listOtherEntries(context);
        new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        long now = System.currentTimeMillis();
        for (File file : others) {
            long elapsed = now - file.lastModified();
            if (elapsed > TimeUnit.MINUTES.toMillis(10L)) {
                try {
                    CommonUtils.deleteRecursively(file);
                } catch (IOException e) {
                    //ignored
                }
            }
        }
    }

    /**
     * Uses the stored upload time as a cutoff for zip and log files; a value of zero or less means
     * none is recorded, and nothing is deleted.
     */
    public static void trimOldEntries(Context context) {
        long uploadTime = CrashPrefs.getUploadTime(context);
        if (uploadTime <= 0) {
            return;
        }
        File heraDir = new File(context.getFilesDir(), "hera");
        File ndkLogsDir = context.getDir("ndk_crash", 0);

        // An upload time later than the current clock cannot be compared with file timestamps, so
        // both folders are wiped completely instead.
        if (uploadTime > System.currentTimeMillis()) {
            try {
                CommonUtils.deleteRecursively(heraDir);
            } catch (IOException e) {
                //ignored
            }
            try {
                CommonUtils.deleteRecursively(ndkLogsDir);
            } catch (IOException e) {
                //ignored
            }
            return;
        }

        if (heraDir.exists()) {
            File[] zipFiles = heraDir.listFiles();
            if (zipFiles != null) {
                for (File file : zipFiles) {
                    if (file.getName().endsWith(".zip")) {
                        // Zip names hold a millisecond timestamp, since createTimestampDir names
                        // folders with currentTimeMillis and getZipFileFor appends ".zip". A name
                        // that does not parse yields 0, which is below any positive upload time,
                        // so that file is deleted.
                        long fileTime = CrashFileManager.parseTimestamp(CommonUtils.stripExtension(file.getName()));
                        if (fileTime < uploadTime) {
                            try {
                                CommonUtils.deleteRecursively(file);
                            } catch (IOException e2) {
                                //ignored
                            }
                        }
                    }
                }
            }
        }

        if (ndkLogsDir.exists()) {
            File[] logFiles = ndkLogsDir.listFiles();
            if (logFiles != null) {
                for (File file2 : logFiles) {
                    if (file2.getName().endsWith(".log")) {
                        // Log names are read as seconds and scaled to milliseconds to match the
                        // upload time; for example "12345.log" becomes 12,345,000.
                        long fileTime2 = CrashFileManager.parseTimestamp(CommonUtils.stripExtension(file2.getName())) * 1000L;
                        if (fileTime2 < uploadTime) {
                            try {
                                CommonUtils.deleteRecursively(file2);
                            } catch (IOException e3) {
                                //ignored
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes every crash storage location: external "crash", internal "crash", "hera" and
     * "ndk_crash". Each is deleted in its own try block, so a failure on one still lets the others
     * be tried.
     */
    public static void cleanAllCrashData(Context context) {
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir != null) {
            File externalCrashDir = new File(externalFilesDir, "crash");
            if (externalCrashDir.exists()) {
                try {
                    CommonUtils.deleteRecursively(externalCrashDir);
                } catch (IOException e) {
                    //ignored
                }
            }
        }

        File filesCrashDir = new File(context.getFilesDir(), "crash");
        if (filesCrashDir.exists()) {
            try {
                CommonUtils.deleteRecursively(filesCrashDir);
            } catch (IOException e2) {
                //ignored
            }
        }

        File heraDir = new File(context.getFilesDir(), "hera");
        if (heraDir.exists()) {
            try {
                CommonUtils.deleteRecursively(heraDir);
            } catch (IOException e3) {
                //ignored
            }
        }

        File ndkLogsDir = context.getDir("ndk_crash", 0);
        if (ndkLogsDir.exists()) {
            try {
                CommonUtils.deleteRecursively(ndkLogsDir);
                // Recreates an empty ndk_crash directory right after deleting it; this is reached
                // only when the delete did not throw.
                getNdkCrashDir(context);
            } catch (IOException e4) {
                //ignored
            }
        }
    }

    /**
     * Creates only this single level when create is true; with false the returned File may not
     * exist.
     */
    public static File getCrashDir(Context context, boolean create) {
        File crashDir = new File(context.getFilesDir(), "crash");
        if (create && !crashDir.exists()) {
            crashDir.mkdir();
        }
        return crashDir;
    }

    public static File getHeraDir(Context context) {
        File heraDir = new File(context.getFilesDir(), "hera");
        if (!heraDir.exists()) {
            heraDir.mkdir();
        }
        return heraDir;
    }

    /**
     * Returns the same folder as getHeraDir, so timestamp folders and their zip files share the
     * hera directory.
     */
    public static File getHeraBaseDir(Context context) {
        return getHeraDir(context);
    }

    /**
     * Maps a crash folder to its zip in hera by name; for example a folder "12345" maps to
     * hera/12345.zip.
     */
    public static File getZipFileFor(Context context, File crashDir) {
        String name = crashDir.getName();
        return new File(getHeraDir(context), name + ".zip");
    }

    /**
     * The folder is named after the current millisecond time, so two calls in the same millisecond
     * return the same existing folder.
     */
    public static File createTimestampDir(Context context) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        File timestampDir = new File(getHeraBaseDir(context), timestamp);
        if (!timestampDir.exists()) {
            timestampDir.mkdirs();
        }
        return timestampDir;
    }

    public static File getNdkCrashDir(Context context) {
        File ndkCrashDir = context.getDir("ndk_crash", 0);
        if (!ndkCrashDir.exists()) {
            ndkCrashDir.mkdirs();
        }
        return ndkCrashDir;
    }
}
