/*
 * Picks one of several numbered server hosts by formatting a random index into a host pattern.
 */
package org.obvabex.common.env;

import java.util.Locale;
import java.util.Random;

public class ServerUtil {

    /**
     * Unseeded, so each process start draws its own index sequence.
     */
    public static Random random = new Random();

    public static String getRandomHost(String key, int count) {
        String serverUrl = key;
        if (count > 1) {
            int index = ServerUtil.getRandomIndex(count, 1);
            // key is a format pattern; e.g. "host%d" with count 3 becomes host1, host2 or host3,
            // while a count of 1 or less returns key unformatted.
            serverUrl = String.format(Locale.US, key, index);
        }
        return serverUrl;
    }

    public static int getRandomIndex(int range, int minIndex) {
        return random.nextInt(100) % range + minIndex;
    }
}
