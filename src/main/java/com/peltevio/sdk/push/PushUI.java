/*
 * Static holder for the host's UI callbacks; getConfig returns null until initConfiguration runs.
 */
package com.peltevio.sdk.push;

public class PushUI {


    public static IUIConfiguration iuiConfiguration;

    public static void initConfiguration(IUIConfiguration cfg) {
        iuiConfiguration = cfg;
    }

    public static IUIConfiguration getConfig() {
        return iuiConfiguration;
    }
}
