/*
 * Debug switch, off; PushBindManager copies it into its DEBUG constant.
 */
package com.peltevio.sdk.push;

public class ModuleConfig {
    public static final boolean DEBUG = false;
}
