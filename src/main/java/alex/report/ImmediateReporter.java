/*
 * Exposes EventReporter.report under the name reportNow, adding no checks.
 */
package alex.report;

import alex.channel.UploadChannel;

import android.os.Bundle;

public class ImmediateReporter extends EventReporter {
    public void reportNow(Bundle bundle, UploadChannel channel) {
        report(bundle, channel);
    }
}
