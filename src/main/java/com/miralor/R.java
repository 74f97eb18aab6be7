package com.miralor;

/** Resource IDs */
public final class R {
  public static final class drawable {

    public static int nox_dialog_bg = com.sylatec.library.R.drawable.nox_dialog_bg;

    public static int nox_guide_banner = com.sylatec.library.R.drawable
        .nox_guide_banner;

    public static int nox_az_toast = com.sylatec.library.R.drawable.nox_az_toast;
  }

  public static final class layout {

    public static int nox_az_toast = com.sylatec.library.R.layout.nox_az_toast;
    public static int nox_notification = com.sylatec.library.R.layout.nox_notification;

    public static int nox_notification_big_picture =
        com.sylatec.library.R.layout.nox_notification_big_picture;

    public static int nox_dialog = com.sylatec.library.R.layout.nox_dialog;
    public static int nox_unknown_source_guide =
        com.sylatec.library.R.layout.nox_unknown_source_guide;
  }

  public static final class string {
    public static int nox_manual_check_sj_toast =
        com.sylatec.library.R.string.nox_manual_check_sj_toast;
    public static int app_update_manual_check_no_update_toast =
        com.sylatec.library.R.string.app_update_manual_check_no_update_toast;
    public static int app_update_manual_check_fail_toast =
        com.sylatec.library.R.string.app_update_manual_check_fail_toast;
    public static int nox_start_download_toast =
        com.sylatec.library.R.string.nox_start_download_toast;
    public static int app_update_guide_switch_title =
        com.sylatec.library.R.string.app_update_guide_switch_title;
    public static int app_update_guide_switch_summary =
        com.sylatec.library.R.string.app_update_guide_switch_summary;
    /** App Upgrade Title */
    public static int app_update_normal_install_title =
        com.sylatec.library.R.string.app_update_normal_install_title;
    public static int app_update_normal_install_content =
        com.sylatec.library.R.string.app_update_normal_install_content;
    /** Prompt for storage permissions */
    public static int no_write_external_storage_permission =
        com.sylatec.library.R.string.no_write_external_storage_permission;
    public static int nox_guide_text_content =
        com.sylatec.library.R.string.nox_guide_text_content;
  }

  public static final class id {

    public static int app_update_notification_icon =
        com.sylatec.library.R.id.app_update_notification_icon;
    public static int app_update_notification_title =
        com.sylatec.library.R.id.app_update_notification_title;
    public static int app_update_notification_content =
        com.sylatec.library.R.id.app_update_notification_content;

    public static int app_update_notification_large_image =
        com.sylatec.library.R.id.app_update_notification_large_image;
    public static int app_update_guide_ok = com.sylatec.library.R.id.app_update_guide_ok;
    public static int nox_dialog_content = com.sylatec.library.R.id.nox_dialog_content;
    public static int nox_dialog_pos_button = com.sylatec.library.R.id.nox_dialog_pos_button;
    public static int nox_dialog_neg_button = com.sylatec.library.R.id.nox_dialog_neg_button;
    public static int nox_dialog_title = com.sylatec.library.R.id.nox_dialog_title;
    public static int nox_dialog_img = com.sylatec.library.R.id.nox_dialog_img;
    public static int nox_guide_banner = com.sylatec.library.R.id.nox_guide_banner;

    public static int nox_guide_dialog_content =
        com.sylatec.library.R.id.nox_guide_dialog_content;

    public static int nox_az_toast_title = com.sylatec.library.R.id.nox_az_toast_title;
    public static int nox_az_toast_content =
        com.sylatec.library.R.id.nox_az_toast_content;
  }

  public static final class dimen {

    public static int nox_guide_title_size =
        com.sylatec.library.R.dimen.nox_guide_title_size;

    public static int nox_guide_summary_size =
        com.sylatec.library.R.dimen.nox_guide_summary_size;
  }

  public static final class color {

    public static int app_update_accent_color =
        com.sylatec.library.R.color.app_update_accent_color;
  }
}
