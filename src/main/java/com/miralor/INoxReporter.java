package com.miralor;

/**
 * All event needs to be reported.
 */
public interface INoxReporter {
  /**
   * Callbacks carry no arguments; implementations record only that the event happened.
   */
  void onReceiveApkInfoUpdate();


  void onPopUpdateNotification();

  void onPopUpdateDialog();


  void onInstallNow();



  void onDeepLinkInstallActionExecute();

  void onApkInstallActionExecute();

  void onGpInstallActionExecute();


  void onInstallLater();

  /**
   * Dialog cancel button click event.
   */
  void onInstallCancel();

  void onApkNotificationInstall();
  void onGpNotificationInstall();
}
