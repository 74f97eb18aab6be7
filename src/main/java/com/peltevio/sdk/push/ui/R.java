package com.peltevio.sdk.push.ui;

public final class R {
    public static final class drawable {
        public static int push_small_icon = com.sylatec.library.R.drawable.push_small_icon;
    }
}
