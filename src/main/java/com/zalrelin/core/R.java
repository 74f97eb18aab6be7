package com.zalrelin.core;

public final class R {

    public static final class id {
        public static int img_icon = com.sylatec.library.R.id.img_icon;
        public static int tv_title = com.sylatec.library.R.id.tv_title;
        public static int tv_content = com.sylatec.library.R.id.tv_content;
        public static int tv_settings = com.sylatec.library.R.id.tv_settings;
        public static int img_icon_hide = com.sylatec.library.R.id.img_icon_hide;
        public static int tv_title_normal = com.sylatec.library.R.id.tv_title_normal;
        public static int tv_content_normal = com.sylatec.library.R.id.tv_content_normal;
    }

    public static final class layout {
        public static int layout_privacy = com.sylatec.library.R.layout.layout_privacy;
        public static int layout_privacy_big = com.sylatec.library.R.layout.layout_privacy_big;
    }

    public static final class string {
        public static int custom_content_big = com.sylatec.library.R.string.custom_content_big;
        public static int custom_content_big_update = com.sylatec.library.R.string.custom_content_big_update;
        public static int custom_content_normal_update = com.sylatec.library.R.string.custom_content_normal_update;
        public static int notification_channel_title = com.sylatec.library.R.string.notification_channel_title;
        public static int settings_button = com.sylatec.library.R.string.settings_button;
        public static int update_notification_title = com.sylatec.library.R.string.update_notification_title;
        public static int update_tips = com.sylatec.library.R.string.update_tips;
        public static int welcome_to_product = com.sylatec.library.R.string.welcome_to_product;
    }
}
