/*
 * Key-value settings backed either by a local properties file or by cloud attribute lookups
 * through WrapperXalContext. Only the File constructor, given a file outside the app files
 * directory, fills properties via reload. In every other case properties stays null and each get
 * goes to getCloudPropFileAttribute by file name. The typed getters route through get(key,
 * default) and parse the string, and onCloudFileUpdated hands reloads to the main thread.
 */
package org.obvabex.common.env;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.obvabex.common.XalContext;
import org.obvabex.common.impl.WrapperXalContext;
import org.obvabex.common.utils.FileUtil;
import org.obvabex.common.utils.ResourceUtil;

@Deprecated
public class PropFileImpl implements XalContext.CloudFileUpdateListener {
    public static final String TAG = "BasicProp";
    public String charsetName;
    public String fileName;
    public File file;
    public final Context mContext;
    public Properties properties;

    public PropFileImpl(Context context, String path, String assetsCharsetName, boolean isXal) {
        this(context, path, assetsCharsetName, isXal, true);
    }

    public PropFileImpl(Context context, String path, String assetsCharsetName, boolean isXal,
            boolean registerCloudUpdates) {
        // Keeps the application context so a long-lived instance does not hold an Activity, and
        // falls back to the given context when it has none.
        final Context applicationContext = context.getApplicationContext();
        mContext = applicationContext != null ? applicationContext : context;
        fileName = path;
        if (registerCloudUpdates) {
            WrapperXalContext.registerCloudFileUpdateListener(this, fileName);
        }
    }

    public PropFileImpl(Context context, File file, String assetsCharsetName) {
        final Context applicationContext = context.getApplicationContext();
        mContext = applicationContext != null ? applicationContext : context;
        charsetName = assetsCharsetName;
        fileName = file.getName();
        // A file directly in the app files directory is not loaded, which leaves properties null
        // so that lookups fall through to the cloud attribute under its name.
        if (!file.getParent().equals(context.getFilesDir().getAbsolutePath())) {
            this.file = file;
            reload();
        }
    }

    public static int getRandomIndex(int range, int minIndex) {
        // range must be positive, since zero throws ArithmeticException; e.g. range 3, minIndex 1
        // and a time ending in 1004 give 1004 % 3 + 1 = 3.
        return (int) (System.currentTimeMillis() % range + minIndex);
    }

    @Deprecated
    public static void addAutoReload(String fileName, PropFileImpl prop) {
        // nothing todo
    }

    @Deprecated
    public static void removeAutoReload(String fileName) {
        // nothing todo
    }

    /**
     * 从本地文件加载properties，字符集为空时使用默认字符集。
     */
    @Deprecated
    public void reload() {
        if (file == null) {
            return;
        }

        // A fresh Properties is created before reading, so a failed read leaves it empty rather
        // than null; get then returns null or the default instead of asking the cloud.
        properties = new Properties();
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            // An empty charset uses the platform default. An unknown charset name throws
            // UnsupportedEncodingException, which is an IOException, and is swallowed like any
            // read error.
            if (TextUtils.isEmpty(charsetName)) {
                properties.load(new InputStreamReader(is));
            } else {
                properties.load(new InputStreamReader(is, charsetName));
            }
        } catch (IOException e) {
            // ignored
        } finally {
            if (is != null) {
                ResourceUtil.closeQuietly(is);
            }
        }
    }

    @Deprecated
    public void reload(Context context, String fileName) {
    }

    @Deprecated
    public void reloadProp(Context context, String path) {
    }

    @Deprecated
    public void reloadProp(Context context, String path, String assetsCharsetName) {
    }

    /**
     * 打开最新版本的properties文件。
     */
    @Deprecated
    public InputStream createPropFileInputStream() throws IOException {
        return FileUtil.openLatestFile(mContext, fileName);
    }

    @Deprecated
    public void onReload() {
    }

    /**
     * 获取属性值
     */
    public String get(String key) {
        if (properties != null) {
            return properties.getProperty(key);
        } else {
            return WrapperXalContext.getCloudPropFileAttribute(fileName, key, null);
        }
    }

    /**
     * 获取属性值
     */
    public String get(String key, String defValue) {
        if (properties != null) {
            return properties.getProperty(key, defValue);
        } else {
            return WrapperXalContext.getCloudPropFileAttribute(fileName, key, defValue);
        }
    }

    /**
     * 获取long属性值
     */
    public long getLong(String key, long defValue) {
        try {
            // The default is turned into a string and parsed back, so a missing key yields
            // defValue and a malformed value hits the catch; e.g. getLong("k", 5) with no entry
            // parses "5".
            return Long.parseLong(get(key, String.valueOf(defValue)));
        } catch (NumberFormatException ignore) {
            return defValue;
        }
    }

    /**
     * 获取int属性值
     */
    public int getInt(String key, int defValue) {
        try {
            return Integer.parseInt(get(key, String.valueOf(defValue)));
        } catch (NumberFormatException ignore) {
            return defValue;
        }
    }

    /**
     * 获取double属性值
     */
    public double getDouble(String key, long defValue) {
        try {
            return Double.parseDouble(get(key, String.valueOf(defValue)));
        } catch (NumberFormatException ignore) {
            return defValue;
        }
    }

    /**
     * 获取float属性值
     */
    public float getFloat(String key, float defValue) {
        try {
            return Float.parseFloat(get(key, String.valueOf(defValue)));
        } catch (NumberFormatException ignore) {
            return defValue;
        }
    }

    /**
     * 获取一个随机的域名
     */
    public String getRandomHost(String key, int count) {
        int index = getRandomIndex(count, 1);
        // Looks up key plus a suffix from 1 to count; e.g. key "host" and count 3 reads one of
        // host1, host2 or host3, and returns null if that entry is absent.
        String result = get(key + index);
        return result;
    }

    @Override
    public void onCloudFileUpdated(String fileName) {
        // onReload runs later on the main thread, whatever thread the caller is on; the fileName
        // argument is not consulted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onReload();
            }
        });
    }
}
