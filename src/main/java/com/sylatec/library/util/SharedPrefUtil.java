/*
 * Records whether the main page has been entered, as a boolean flag in a preferences file named
 * from the package; the flag reads true until enterMainPage stores false.
 */
package com.sylatec.library.util;

import android.content.Context;
import android.text.TextUtils;

import org.bridevo.sharedpref.SharedPrefLocal;
import org.obvabex.common.impl.BaseXalContext;

public class SharedPrefUtil {
    public static final String SP_KEY_IS_FIRST_ENTER_MAIN_PAGE = "i_f_e_m_p";
    public static String sPREFERENCES_NAME = "";

    /**
     * The name is built once and cached; an empty cache means not built yet, so package com.a.b
     * gives com.a.b_xmachbird.
     */
    public static String PREFERENCES_NAME(Context ctx) {
        if (TextUtils.isEmpty(sPREFERENCES_NAME)) {
            sPREFERENCES_NAME = ctx.getPackageName() + "_xmachbird";
        }
        return sPREFERENCES_NAME;
    }

    public static boolean isFirstEnterMainPage() {
        Context ctx = BaseXalContext.getContext();

        return SharedPrefLocal.getBoolean(ctx, PREFERENCES_NAME(ctx), SP_KEY_IS_FIRST_ENTER_MAIN_PAGE, true);
    }

    public static void enterMainPage() {
        Context ctx = BaseXalContext.getContext();

        SharedPrefLocal.setBoolean(ctx, PREFERENCES_NAME(ctx), SP_KEY_IS_FIRST_ENTER_MAIN_PAGE, false);
    }
}
