// Stand-in for the Adjust OAID plug-in (com.adjust.sdk:adjust-android-oaid), AdjustOaid.
package com.adjust.sdk.oaid;

public final class AdjustOaid {
    public static boolean sReadOaid;

    public static void readOaid() {
        sReadOaid = true;
    }
}
