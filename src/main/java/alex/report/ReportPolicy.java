/*
 * Contract for deciding from elapsed time and upload counts whether to report.
 */
package alex.report;

public interface ReportPolicy {
    boolean shouldReport(long elapseTime, int failureCount, int successCount);
}
