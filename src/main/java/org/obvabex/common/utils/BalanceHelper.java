/*
 * Moves work away from the top and the half of each hour: it detects minutes near those marks and
 * sleeps for a random 2 to 179 seconds while inside them.
 */
package org.obvabex.common.utils;

import androidx.annotation.WorkerThread;

import java.util.Calendar;
import java.util.Random;

/**
 * Balance helper
 *
 */
public class BalanceHelper {

    public static boolean isHourlyBalanceTime() {
        Calendar calendar = Calendar.getInstance();
        int mins = calendar.get(Calendar.MINUTE);
        // Calendar.MINUTE ranges from 0 to 59, so the matching windows are minutes 0–3, 27–33 and
        // 57–59 of the local clock.
        if ((mins >= 0 && mins <= 3) || (mins >= 57 && mins <= 60)
                || (mins >= 27 && mins <= 33)) {
            return true;
        }
        return false;
    }

    public static long getRandowSleepMillis() {
        if (isHourlyBalanceTime()) {
            return randomSleepMillis();
        }
        return 0;
    }

    public static long randomSleepMillis() {
        // nextInt(178) yields 0 to 177, so adding 2 and multiplying by 1000 gives 2000 to 179000
        // ms; a draw of 40 becomes 42000.
        long randomTime = (new Random().nextInt(178) + 2) * 1000;
        return randomTime;
    }

    @WorkerThread
    public static void balanceSleepTimeWhenHourlyTime() {
        if (isHourlyBalanceTime()) {
            try {
                long ms = randomSleepMillis();
                // Blocks the calling thread, which is why the method is marked for worker threads.
                // On interruption the flag is restored so the caller can still see it.
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

}
