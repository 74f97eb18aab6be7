package org.zenlatec.analytics.biz.core.domain;

import android.os.Parcelable;

/**
 * Decides from the elapsed millis, the failure streak and the success count whether the status
 * report may go out; handed to the upload thread in a message bundle.
 */
public interface ReportStrategy extends Parcelable {
    boolean shouldReport(long elapseTime, int failureCount, int successCount);
}
