/*
 * Sends one sampled ShuMUtils event for a client with a known ID. It stops early on a null builder
 * or empty client ID. Otherwise it stores the ID under "id" and posts an event carrying the app ID
 * and version code.
 */
package alex.stats;

import android.content.Context;
import android.text.TextUtils;

import java.util.Random;

import org.zenlatec.analytics.biz.ConfigBuilderWrapper;
import org.shumeng.DUListener;
import org.shumeng.ShuMUtils;

public class StatsReporter {
    public static Random random = new Random(System.currentTimeMillis());
    /**
     * Shared by all callers and 0 until set. nextInt(100) gives 0..99, so a threshold of 10 passes
     * 11 rolls in 100, 0 still passes one, and 99 or more passes every roll.
     */
    public static int sampleThreshold;

    public static void report(Context context,ConfigBuilderWrapper builder,String appId) {
        if (builder == null){
            return;
        }
        String cid = builder.getClientID();
        if (TextUtils.isEmpty(cid)) {
            return;
        }
        // sampled: only report when the roll does not exceed the threshold
        if (random.nextInt(100) > sampleThreshold) {
            return;
        }
        ShuMUtils.setData("id", cid);

        ShuMUtils.onEvent(context, appId, String.valueOf(builder.getVersionCode()),cid, new DUListener() {
            @Override
            public void handler(String s) {

            }
        });
    }
}
