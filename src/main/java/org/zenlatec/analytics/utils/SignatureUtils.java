package org.zenlatec.analytics.utils;

import android.content.Context;

/**
 * MD5 of the app's signing certificate, as the common library computes it.
 */
public class SignatureUtils {
    public static byte[] getSignatureHash(Context context) {
        return org.obvabex.common.utils.SignatureUtils.getSignatureHash();
    }
}
