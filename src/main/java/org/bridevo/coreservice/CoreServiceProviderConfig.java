package org.bridevo.coreservice;

public class CoreServiceProviderConfig
{
    /**
     * Compile-time switch; false disables debug-only code.
     */
    public static final boolean DEBUG = false;
}
