package odincore.report;

/**
 * One report run: the Odin version and the time the collectors share.
 */
public class ReportTask {
    public final String version;
    public final long time;

    public ReportTask(String version) {
        this.version = version;
        this.time = System.currentTimeMillis();
    }
}
