/*
 * Bundle keys for push extras: PushHelper writes ID, ARG1, ARG2 and URI into the notification
 * intent, and PushTransferActivity reads them back.
 */
package com.peltevio.sdk.push.util;

public class Intents {
    public static final String EXTRA_ID = "extra_id";
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_DATA = "extra_data";
    public static final String EXTRA_FROM = "extra_from";

    public static final String EXTRA_ARG1 = "extra_arg1";
    public static final String EXTRA_ARG2 = "extra_arg2";
    public static final String EXTRA_URI = "extra_uri";

    public static final String EXTRA_POSITION = "extra_position";
}
