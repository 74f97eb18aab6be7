/*
 * Checks callers and packages by comparing the MD5 of each of their signing certificates with
 * VALID_SIGNATURE_MD5, and lazily computes the MD5 of this app's first signature. ensurePermission
 * throws for a binder caller from another uid that fails the check. checkPermission returns a
 * boolean for a named package. getSignatureHash caches its result in a static field.
 */
package org.obvabex.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.text.TextUtils;

import org.obvabex.common.impl.BaseXalContext;

/** Signature hash util. */
public class SignatureUtils {
    /**
     * equals is case-sensitive, so ConvertUtil.getMD5 must return hex in the same letter case as
     * these entries for a match.
     */
    public static final String[] VALID_SIGNATURE_MD5 = {
            "c04166ee6f19d6fd96a2b48717c0a9b0",
            "350148cb2542608fc28c7fb369ddfbb7"
    };

    public static void ensurePermission(Context context) {
        // calls from our own process skip the signature check
        int uid = Binder.getCallingUid();
        int myUid = android.os.Process.myUid();
        if (myUid == uid) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        // Several packages can share one uid, but only the first name listed is checked.
        String packageNames[] = pm.getPackagesForUid(uid);
        if (packageNames != null && packageNames.length > 0) {
            String packageName = packageNames[0];
            try {
                PackageInfo info = pm.getPackageInfo(packageName,
                        PackageManager.GET_SIGNATURES);
                if (info.signatures != null && info.signatures.length > 0) {
                    Signature[] signatures = info.signatures;
                    // One matching certificate among several is enough to pass.
                    for (Signature sig : signatures) {
                        String md5Hash = ConvertUtil.getMD5(sig.toByteArray());
                        for (String validSig : VALID_SIGNATURE_MD5) {
                            if (validSig.equals(md5Hash)) {
                                return;
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                // ignore
            }
        }
        // Reached when the uid has no package, a lookup throws, or no signature matches. The
        // SecurityException carries no message.
        throw new SecurityException();
    }

    public static boolean checkPermission(Context context,
            String packageName) {
        // empty package name, must deny
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo info =
                        pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                if (info.signatures != null && info.signatures.length > 0) {
                    Signature[] signatures = info.signatures;
                    for (Signature sig : signatures) {
                        String md5Hash = ConvertUtil.getMD5(sig.toByteArray());
                        for (String validSig : VALID_SIGNATURE_MD5) {
                            if (validSig.equals(md5Hash)) {
                                return true;
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                // ignore
            }
        }
        // Returns false for an empty name, an unknown package or no match, since every lookup
        // error is caught and swallowed.
        return false;
    }

    public static byte[] signatureHash;

    public static byte[] getSignatureHash() {
        // Only the first signature is hashed. If the lookup fails the field stays null, so the
        // next call retries, and a null return means the hash could not be computed.
        if (signatureHash == null) {
            try {
                Context context = BaseXalContext.getContext();
                PackageManager pm = context.getPackageManager();
                String packageName = context.getPackageName();
                PackageInfo info =
                        pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                signatureHash = HashUtil.getHash("MD5",
                        info.signatures[0].toByteArray());
            } catch (Exception e) {
            }
        }
        return signatureHash;
    }

}
