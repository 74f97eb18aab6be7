package hera.crashstore;

/**
 * One built report: the zip to upload and the crash.log it holds.
 */
public class CrashReport {
    public final byte[] zipData;
    public final byte[] crashLog;

    public CrashReport(byte[] zipData, byte[] crashLog) {
        this.zipData = zipData;
        this.crashLog = crashLog;
    }
}
