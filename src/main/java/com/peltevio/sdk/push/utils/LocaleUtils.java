/*
 * Returns the display-category default locale on API levels above N, and the plain default locale
 * on N and below.
 */
package com.peltevio.sdk.push.utils;

import android.os.Build;

import java.util.Locale;
import java.util.Locale.Category;

// 获取国际化语言
public class LocaleUtils {
    public static Locale getDefault() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            return Locale.getDefault( Category.DISPLAY );
        } else {
            return Locale.getDefault();
        }
    }
}
