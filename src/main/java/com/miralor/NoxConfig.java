package com.miralor;

public class NoxConfig {

  /**
   * Broadcast action sent when the main activity starts.
   */
  public static final String ACTION_MAINACTIVITY_START =
      "org.neptune.act.mainactivity.start";

  /** An intent extra name represents the pkg needs to be updated. */
  public static final String EXTRA_UPDATE_PKG_NAME = "pkg";

  /**
   * An intent extra name represents the type of update request.
   */
  public static final String EXTRA_UPDATE_REQUEST_TYPE = "REQUEST_TYPE";

  /**
   * Broadcast action tied to an app update event.
   */
  public static final String ACTION_APP_UPDATED = "org.neptune.act.APUP";

  /** Enable debug log output */
  public static final boolean DEBUG = false;

}
