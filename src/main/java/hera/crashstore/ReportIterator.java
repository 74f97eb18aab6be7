/*
 * Turns each native log file into a CrashReport on demand. next reads the file, wraps its text in
 * a Throwable whose printed trace is that text plus a marker line, and runs four fixed collectors
 * into a CrashStore backed by ndk_crash. It then builds a light report from that store. The
 * current file is remembered, so remove can delete it and the timestamp provider can name the
 * report after it. A report is null for an empty file, a null read result or a failed build, so
 * callers must handle null elements.
 */
package hera.crashstore;

import android.content.Context;

import java.io.File;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import hera.util.CommonUtils;
import org.zalronor.crash.collector.ANRCollector;
import org.zalronor.crash.collector.BasicInfoCollector;
import org.zalronor.crash.collector.BuildPropCollector;
import org.zalronor.crash.collector.LogcatCollector;
import org.zalronor.crash.upload.UploadBean;

/**
 * Iterator that parses native crash log files into crash reports.
 */
public final class ReportIterator implements Iterator {

    private final Context context;
    /**
     * Raw list whose elements are used as File objects.
     */
    private final List fileList;
    private Iterator<File> fileIterator;
    private File currentFile;
    private final UploadBean bean;
    private BasicInfoCollector basicInfoCollector;
    private BuildPropCollector buildPropCollector;
    private ANRCollector anrCollector;
    private LogcatCollector logcatCollector;

    public ReportIterator(List files, Context context, UploadBean uploadBean) {
        this.fileList = files;
        this.context = context;
        this.bean = uploadBean;
        this.fileIterator = fileList.iterator();
        // The provider reads the bean values and the current file lazily, so getTimestamp depends
        // on next having been called. For example, "12345.log" gives "12345", while a name with no
        // dot or only a leading dot is returned whole.
        this.basicInfoCollector = new BasicInfoCollector(this.context, new BasicInfoCollector.InfoProvider() {
            public String getAppVersionName() {
                return bean.versionName;
            }

            public String getClientId() {
                return bean.clientId;
            }

            public String getChannelId() {
                return bean.channelId;
            }

            public String getTimestamp() {
                String name = getCurrentFile(ReportIterator.this).getName();
                int dotIndex = name.lastIndexOf(".");
                if (dotIndex > 0) {
                    name = name.substring(0, dotIndex);
                }
                return name;
            }
        });
        this.buildPropCollector = new BuildPropCollector();
        this.anrCollector = new ANRCollector(this.context);
        this.logcatCollector = new LogcatCollector();
    }

    public Object next() {
        return nextReport();
    }

    public boolean hasNext() {
        return fileIterator.hasNext();
    }

    public CrashReport nextReport() {
        // currentFile is advanced before the report is built, because remove and getTimestamp
        // depend on it.
        currentFile = fileIterator.next();
        return buildReport(currentFile);
    }

    /**
     * Deletes the file returned by the last next call; the list itself is unchanged. Called before
     * any next, currentFile is null and this throws NullPointerException.
     */
    public void remove() {
        currentFile.delete();
    }

    private CrashReport buildReport(File file) {
        String logContent = CommonUtils.readFileToString(file);
        if (logContent == null || logContent.length() == 0) {
            return null;
        }
        CrashStore crashStore = new CrashStore(CrashDirectories.getNdkCrashDir(context), null);
        // Collectors receive the log text through this throwable's printStackTrace, followed by a
        // fallback-native marker line.
        Throwable throwable = new Throwable() {
            public void printStackTrace(PrintWriter pw) {
                pw.write(logContent);
                pw.write("\n**fallback native report**\n");
            }
        };
        // Each collector runs in its own try block, so one failure does not stop the others.
        try {
            basicInfoCollector.onHandle(crashStore, null, throwable);
        } catch (Throwable t) {
            //ignored
        }
        try {
            buildPropCollector.onHandle(crashStore, null, throwable);
        } catch (Throwable t) {
            //ignored
        }
        try {
            anrCollector.onHandle(crashStore, null, throwable);
        } catch (Throwable t) {
            //ignored
        }
        try {
            logcatCollector.onHandle(crashStore, null, throwable);
        } catch (Throwable t) {
            //ignored
        }
        try {
            return crashStore.buildLightReport(context);
        } catch (Throwable t) {
            return null;
        }
    }

    static File getCurrentFile(ReportIterator iterator) {
        return iterator.currentFile;
    }
}
