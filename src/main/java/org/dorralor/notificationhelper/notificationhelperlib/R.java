package org.dorralor.notificationhelper.notificationhelperlib;

public final class R {

    public static final class layout {
        public static int notification_default_head_up = com.sylatec.library.R.layout.notification_default_head_up;
    }

    public static final class id {
        public static int img_icon_hide = com.sylatec.library.R.id.img_icon_hide;
        public static int tv_title_normal = com.sylatec.library.R.id.tv_title_normal;
        public static int tv_content_normal = com.sylatec.library.R.id.tv_content_normal;
    }


    public static final class dimen {
        public static int common_corner_radius = com.sylatec.library.R.dimen.common_corner_radius;
    }

}
