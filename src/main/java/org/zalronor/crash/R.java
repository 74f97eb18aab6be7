package org.zalronor.crash;

public final class R {
    public static final class string {
        public static int cr_btn_cancel = com.sylatec.library.R.string.cr_btn_cancel;
        public static int cr_btn_detail = com.sylatec.library.R.string.cr_btn_detail;
        public static int cr_btn_nostart = com.sylatec.library.R.string.cr_btn_nostart;
        public static int cr_btn_start = com.sylatec.library.R.string.cr_btn_start;
        public static int cr_btn_upload = com.sylatec.library.R.string.cr_btn_upload;
        public static int cr_first_content = com.sylatec.library.R.string.cr_first_content;
        public static int cr_first_title = com.sylatec.library.R.string.cr_first_title;
        public static int cr_title = com.sylatec.library.R.string.cr_title;
        public static int cr_upload_description = com.sylatec.library.R.string.cr_upload_description;
        public static int cr_upload_error = com.sylatec.library.R.string.cr_upload_error;
        public static int cr_upload_ok = com.sylatec.library.R.string.cr_upload_ok;
        public static int cr_upload_progress = com.sylatec.library.R.string.cr_upload_progress;
        public static int crash_button_hide = com.sylatec.library.R.string.crash_button_hide;
    }

    public static final class layout {
        public static int layout_fragment_privacy = com.sylatec.library.R.layout.layout_fragment_privacy;
    }

    public static final class id {
        public static int cr_text_view_content = com.sylatec.library.R.id.cr_text_view_content;
        public static int cr_text_view_title = com.sylatec.library.R.id.cr_text_view_title;
    }
}
