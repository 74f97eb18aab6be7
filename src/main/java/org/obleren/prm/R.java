package org.obleren.prm;

/** Resource IDs */
public final class R {
    public static final class string {
        public static int permission_fail = com.sylatec.library.R.string.permission_fail;
    }
}
