package org.obvabex.lib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean QA_BUILD = false;
  public static final String LIBRARY_PACKAGE_NAME = "org.obvabex.lib";
  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "org.obvabex.lib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "4.1.54";
  public static final String VERSION_NAME_FULL = "4.1.54-release";

  public static final boolean DEMO = false;
  public static final boolean LIBRARY_DEBUG = false;

}
