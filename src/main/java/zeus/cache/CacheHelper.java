/*
 * Swaps the pre-API-28 SSL session store on an SSLSocketFactory by reflection, reads
 * cloud-attribute switches and limits, counts sampled events, and locates the zslCache directory
 * under the app's files dir where HostAddressCache and SslSessionCache keep their files. The
 * reflected Field objects and the CRC32 instance are static and shared across calls, so each
 * lookup runs once and every checksum resets the one digest first.
 */
package zeus.cache;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.zip.CRC32;

import javax.net.ssl.SSLSocketFactory;

import org.PersistentSslSessionStore;
import org.ConscryptSslSessionStore;
import org.obvabex.common.impl.BaseXalContext;
import org.obvabex.common.impl.WrapperXalContext;
import org.obvabex.common.utils.SamplingUserUtil;
import org.obvabex.common.utils.StringCodeUtils;

@SuppressLint("LongLogTag")
public class CacheHelper {
    /**
     * When true, logEvent counts every event instead of only those from sampled users.
     */
    public static boolean debugEnabled = false;
    /**
     * Looked up on first use and reused; each stays null until replaceSessionCache gets that far.
     */
    public static Field sessionCacheField;
    public static Field sessionHolderField;
    public static Field sessionStoreField;
    public static CRC32 crc32 = new CRC32();

    // Below API 28: clears the factory's in-memory client sessions via reflection
    // and installs an own persistent session store.
    public static void replaceSessionCache(SSLSocketFactory factory) {
        if (Build.VERSION.SDK_INT >= 28) {
            return;
        }
        // Any reflection failure ends the method silently, and work already done, such as clearing
        // the map, is not undone.
        try {
            if (sessionCacheField == null) {
                sessionCacheField = factory.getClass().getDeclaredField(StringCodeUtils.decodeString(new byte[]{}));
                sessionCacheField.setAccessible(true);
            }
            Object sessionCache = sessionCacheField.get(factory);
            if (sessionHolderField == null) {
                sessionHolderField = sessionCache.getClass().getDeclaredField(StringCodeUtils.decodeString(new byte[]{}));
                sessionHolderField.setAccessible(true);
            }
            Object sessionHolder = sessionHolderField.get(sessionCache);
            // Unlike the cached fields, this one is looked up on every call, and its map is
            // emptied each time the method gets here, even when the store was already replaced
            // earlier.
            Field declaredField = sessionHolder.getClass().getDeclaredField("sessionsByHostAndPort");
            declaredField.setAccessible(true);
            ((Map) declaredField.get(sessionHolder)).clear();
            if (sessionStoreField == null) {
                sessionStoreField = sessionHolder.getClass().getDeclaredField(StringCodeUtils.decodeString(new byte[]{}));
                sessionStoreField.setAccessible(true);
            }
            Object sessionStore = sessionStoreField.get(sessionHolder);
            // The store type depends on the API level; when the field already holds that type the
            // method returns, so repeated calls leave an installed store alone.
            if (Build.VERSION.SDK_INT < 19) {
                if (!(sessionStore instanceof PersistentSslSessionStore)) {
                    sessionStoreField.set(sessionHolder, new PersistentSslSessionStore());
                } else {
                    return;
                }
            } else if (!(sessionStore instanceof ConscryptSslSessionStore)) {
                sessionStoreField.set(sessionHolder, new ConscryptSslSessionStore());
            } else {
                return;
            }
            sessionStoreField.get(sessionHolder);
        } catch (Exception e) {
        }
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isCloudBlocked() {
        return "".equals(WrapperXalContext.getCloudAttribute("", ""));
    }

    // Counts the event for sampled users, or always when debugging is enabled.
    public static void logEvent(String event) {
        if (debugEnabled || SamplingUserUtil.hitSamplingUser(BaseXalContext.getContext(), 50)) {
            WrapperXalContext.countEvent(event);
        }
    }

    public static File getCacheDir() {
        return new File(BaseXalContext.getContext().getFilesDir(), "zslCache");
    }

    @Nullable
    public static File getCacheFile(String name) {
        if (name == null) {
            return null;
        }
        // The directory is created on demand; the mkdirs result is not checked, so the returned
        // File may point into a missing directory.
        File dir = getCacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }

    public static int getMaxCacheFiles() {
        try {
            // Clamps the cloud value to 1..10, with 10 as default and fallback: "25" gives 10, "0"
            // gives 1, and text that is not a number gives 10.
            return Math.max(1, Math.min(10, Integer.parseInt(WrapperXalContext.getCloudAttribute("", String.valueOf(10)))));
        } catch (NumberFormatException e) {
            return 10;
        }
    }

    public static int getMaxSessionFiles() {
        return 50;
    }

    public static long crc32Of(byte[] data) {
        // Reset first because one CRC32 is shared by all callers; the result is the unsigned
        // 32-bit checksum held in a long.
        crc32.reset();
        crc32.update(data);
        return crc32.getValue();
    }

    public static boolean hasCloudAttribute() {
        String cloudAttribute = WrapperXalContext.getCloudAttribute("", "");
        return !TextUtils.isEmpty(cloudAttribute) && !"".equals(cloudAttribute);
    }
}
