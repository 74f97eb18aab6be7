package org.dorralor.middleware;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "org.dorralor.middleware";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "1.0.2";
  // Fields from default config.
  public static final boolean LIBRARY_DEBUG = false;
  public static final String VERSION_NAME_FULL = "1.0.2-release";
}
