/*
 * Throttles reporting by the stored success count, the failure count and the time since the last
 * upload, and records the deciding branch in the static policyState. On the preferred network,
 * zero successes always allow a report. One success waits 5 minutes. With two successes it waits
 * 15 minutes when the failure count is 0 and 5 minutes otherwise. With more successes it waits 2
 * hours when the failure count is 0 and 5 minutes otherwise. Off that network only the failure
 * count matters: 2 hours at zero failures, otherwise 5 minutes.
 */
package alex.report;

import org.zenlatec.analytics.utils.NetworkUtils;
import org.obvabex.common.impl.BaseXalContext;

public class IntervalPolicy implements ReportPolicy {
    //get current state from report policy
    public static int policyState;
    /*policy start*/
    private static final int POLICY_1 = 1;
    private static final int POLICY_2 = 2;
    private static final int POLICY_3 = 3;
    private static final int POLICY_4 = 4;
    private static final int POLICY_5 = 5;
    private static final int POLICY_6 = 6;
    private static final int POLICY_7 = 7;
    private static final int POLICY_8 = 8;
    /*policy end*/
    /**
     * Decides whether a report should be sent now.
     *
     * @param timeElapsed 调用该方法之前距离上次执行的时间
     */
    @Override
    public boolean shouldReport(long timeElapsed, int failureCount, int successCount) {
        boolean shouldReport = true;
        if (NetworkUtils.isPreferredNetwork(BaseXalContext.getContext())) {
            if (successCount == 0) {
                shouldReport = true;
                policyState = POLICY_1;
            } else if (successCount == 1) {
                // Both bounds are inclusive and in milliseconds: 180000 with one success gives
                // false, 300001 gives true. A negative elapsed time falls outside every window, so
                // it allows the report.
                if (timeElapsed >= 0 && timeElapsed <= 5 * 60 * 1000) {
                    shouldReport = false;
                }
                policyState = POLICY_2;
            } else if (successCount == 2) {
                if (failureCount == 0) { // 上次成功
                    if (timeElapsed >= 0 && timeElapsed <= 15 * 60 * 1000) {
                        shouldReport = false;
                    }
                    policyState = POLICY_3;
                } else { // 上次失败
                    if (timeElapsed >= 0 && timeElapsed <= 5 * 60 * 1000) {
                        shouldReport = false;
                    }
                    policyState = POLICY_4;
                }
            } else {
                if (failureCount == 0) { // 上次成功
                    if (timeElapsed >= 0 && timeElapsed <= 2 * 60 * 60 * 1000) {
                        shouldReport = false;
                    }
                    policyState = POLICY_5;
                } else { // 上次失败
                    if (timeElapsed >= 0 && timeElapsed <= 5 * 60 * 1000) {
                        shouldReport = false;
                    }
                    policyState = POLICY_6;
                }
            }
        } else {
            // The success count is ignored on this branch.
            if (failureCount == 0) { // 上次成功
                if (timeElapsed >= 0 && timeElapsed <= 2 * 60 * 60 * 1000) {
                    shouldReport = false;
                }
                policyState = POLICY_7;
            } else { // 上次失败
                if (timeElapsed >= 0 && timeElapsed <= 5 * 60 * 1000) {
                    shouldReport = false;
                }
                policyState = POLICY_8;
            }
        }
        return shouldReport;
    }
}
