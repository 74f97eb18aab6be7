/*
 * Flags which of six durations exceed one hour. It returns code 1 with one bracketed tag per
 * flagged value in argument order, or code 0 with an empty string.
 */
package alex.timeflag;

import android.text.TextUtils;

//timetype flag ,one hour  差异值
public class TimeFlagChecker {
    public static TimeFlagResult checkTimeFlags(long rwt, long ct, long rt, long pt, long at, long tt) {
        TimeFlagResult result = new TimeFlagResult();
        StringBuffer responseCode = new StringBuffer();                // res code
        long timeFlag = 1 * 60 * 60 * 1000;//one hour
        // flag every time that exceeds one hour
        if (rwt > timeFlag) {
            responseCode.append("[rwt]");
        }
        if (ct > timeFlag) {
            responseCode.append("[ct]");
        }
        if (rt > timeFlag) {
            responseCode.append("[rt]");
        }
        if (pt > timeFlag) {
            responseCode.append("[pt]");
        }
        if (at > timeFlag) {
            responseCode.append("[at]");
        }
        if (tt > timeFlag) {
            responseCode.append("[tt]");
        }
        if (TextUtils.isEmpty(responseCode)) {
            result.setCode(0);
        } else {
            result.setCode(1);
        }
        result.setFlags(responseCode.toString());
        return result;
    }


}
