/*
 * Keeps an app's registration data (client id, channel, token, tags, referrers and timestamps) in
 * a small key-value file under the app's files directory, with older SharedPreferences files as
 * read-only fallbacks. The static key-value accessors go through the single instance, whose RFile
 * holds the map in memory and loads it on background threads. RFile blocks readers until a load
 * finishes and writes changes back through a backup file about 1.5 seconds after the last put.
 * RFile also watches its file and reloads two to three seconds after an outside change. A separate
 * GenCidObject file holds a generated client id, shared across processes under a file lock.
 * Creating the instance starts a thread that prepares both files and then runs the boot init task.
 */
package org.obvabex.common.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.obvabex.common.XalContext;

public class RegistrationHelper {
    /**
     * Created when the class is first initialized, so any static call, warmUp included, constructs
     * it and starts the init thread.
     */
    public static volatile RegistrationHelper instance = new RegistrationHelper();

    public static final String SP_KEY_REGISTER_TIME = "sp_rt";
    public static final String SP_KEY_REGISTER_URL = "ul";
    public static final String SP_KEY_REFERRER_LIST = "sp_key_referrer_list";
    public static final String SP_KEY_REFERRER_API_DIFF_LOG = "sp_key_referrer_api_diff_log";
    public static final String SP_KEY_INSTALL_REFERRER_API_COUNT = "sp_key_intall_referrer_count";
    public static final String PREF_KEY_RECEIVER_REFERRER_COUNT = "pref_key_receiver_referrer_count";
    public static final String SP_KEY_HAS_DEVICE_ID = "nrf_act_has_device_id";
    public static final String SP_KEY_HAS_SHUMENG_ID = "nrf_act_has_shumeng_id";
    public static final String SP_KEY_ALLOW_FORCE_REGISTER = "nrf_act_alw_fe_reg";


    /**
     * Set lazily by ensureCacheDir; volatile so the unsynchronized first check in the
     * double-checked locking sees a fully published value.
     */
    public volatile File cacheDir;
    /**
     * Set once by ensureRegistrationFile; the static key-value accessors all read and write
     * through it.
     */
    public volatile RFile registrationFile;
    /**
     * Set once by ensureCidObject; getGeneratedClientId reads the id through it.
     */
    public volatile GenCidObject cidObject;

    /**
     * Setup runs off the calling thread. If an accessor is called before the files exist, it
     * builds them itself under the same lock, so the two threads may run in either order.
     */
    public RegistrationHelper() {
        Thread initThread = new Thread() {
            @Override
            public void run() {
                // Negative Android thread priorities rank above the default of zero, so setup gets
                // ahead of normal background work.
                android.os.Process.setThreadPriority(-2);
                // The registration file exists before the id file and before the boot init task
                // starts, though its first load may still be running.
                ensureRegistrationFile();
                ensureCidObject();
                new XalBootInitTask().performBootInit();
            }
        };
        initThread.start();
    }

    public static void warmUp() {
        // Calling any static method is enough to create the instance and start its initialization.
    }

    /**
     * Blocks until the current load has finished. A missing key gives def, but a stored empty
     * string is returned as is.
     */
    public static String getString(String key, String def) {
        return instance.ensureRegistrationFile().getString(key, def);
    }

    public static boolean containsKey(String key) {
        return instance.ensureRegistrationFile().containsKey(key);
    }

    /**
     * Parses through getLong and narrows with a plain cast, so only values in int range come back
     * unchanged.
     */
    public static int getInt(String key, long def) {
        long val = getLong(key, def);
        return (int) val;
    }

    /**
     * A missing key reads as "", which fails to parse, so missing, empty and non-numeric values
     * all yield def. For example, "123" gives 123 and "12a" gives def.
     */
    public static long getLong(String key, long def) {
        String s = instance.ensureRegistrationFile().getString(key, "");
        try {
            return Long.parseLong(s);
        } catch (Exception ignore) {
            return def;
        }
    }

    /**
     * Stored as decimal text, the form getLong parses back.
     */
    public static void putLong(String key, long val) {
        putString(key, "" + val);
    }

    /**
     * Does not wait for a load: the value goes into memory at once and is written about 1.5
     * seconds later by RFile.putString.
     */
    public static void putString(String key, String val) {
        instance.ensureRegistrationFile().putString(key, val);
    }

    /**
     * The channel tags from the APK's META-INF channel file, or null without one (MetaInfFileUtil
     * throws then); requests leave the tags out for null.
     */
    public static List<String> getTags() {
        try {
            return MetaInfFileUtil.getChannelTags(BaseXalContext.getContext());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Prefers the tags saved at first install under "tg", so a stored "a,b" yields [a, b]. With no
     * stored value, or an empty one, it falls back to the current tags, which may be null.
     */
    public static List<String> getFirstInstallTags() {
        if (RegistrationHelper.containsKey("tg")) {
            String s = RegistrationHelper.getString("tg", "");
            if (!TextUtils.isEmpty(s)) {
                // Arrays.asList gives a fixed-size list backed by the array, so callers cannot add
                // to it.
                String []parts = s.split(",");
                return Arrays.asList(parts);
            }
        }
        return getTags();
    }

    /**
     * Writes only while "tg" is absent, so the first non-empty list is kept and later calls leave
     * it alone. For example, [a, b] is stored as "a,b"; null or empty lists write nothing.
     */
    public static void saveTags(List<String> tags) {
        if (tags != null && !tags.isEmpty() && !RegistrationHelper.containsKey("tg")) {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (String tag : tags) {
                if (first) {
                    first = false;
                } else {
                    sb.append(",");
                }
                sb.append(tag);
            }
            RegistrationHelper.putString("tg", sb.toString());
        }
    }

    /**
     * Empty or null tokens are ignored so they cannot overwrite a saved token.
     */
    public static final void saveToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        RegistrationHelper.putString("tk", token);
    }

    /**
     * Falls back to "tk" in the "rg" preferences when the registration file has none, and returns
     * "" if neither has it.
     */
    public static final String getToken() {
        String token = RegistrationHelper.getString("tk", "");
        if (TextUtils.isEmpty(token)) {
            SharedPreferences rgPref = BaseXalContext.getContext().getSharedPreferences("rg", Context.MODE_PRIVATE);
            token = rgPref.getString("tk", "");
        }
        return token;
    }

    /**
     * Looks up "cl" in the registration file, then in the "rg" preferences, and only then falls
     * back to the shared generated id. The result is therefore not empty even when nothing was
     * registered.
     */
    public static String getClientId() {
        String cl = RegistrationHelper.getString("cl", "");
        if (TextUtils.isEmpty(cl)) {
            SharedPreferences rgPref = BaseXalContext.getContext().getSharedPreferences("rg", Context.MODE_PRIVATE);
            cl = rgPref.getString("cl", "");
            if (TextUtils.isEmpty(cl)) {
                // The generated id is not stored under "cl", so registered() still reports false
                // after this fallback.
                return RegistrationHelper.getGeneratedClientId("");
            }
        }
        return cl;
    }

    /**
     * oldCl is only a candidate: an id already in the id file wins. The first id resolved is then
     * cached in the GenCidObject for the life of the instance.
     */
    public static String getGeneratedClientId(String oldCl) {
        String val = instance.ensureCidObject().getAndGenerateXALClientId(oldCl);
        return val;
    }

    /**
     * Empty ids are ignored; a non-empty one makes registered() return true.
     */
    public static void setClientId(String clientId) {
        if (TextUtils.isEmpty(clientId)) {
            return;
        }
        RegistrationHelper.putString("cl", clientId);
    }

    /**
     * Once a non-empty value is stored here, shouldTLVRegister returns false.
     */
    public static void setTLVClientId(String clientId) {
        if (TextUtils.isEmpty(clientId)) {
            return;
        }

        RegistrationHelper.putString("r_cl_i", clientId);
    }

    /**
     * The lookup goes through the registration file, then the "obvabex" preferences, then the
     * shared generated id.
     */
    public static String getOldClientId() {
        String oldCid = RegistrationHelper.getString("r_cl_i", "");
        if (TextUtils.isEmpty(oldCid)) {
            SharedPreferences roamingingPref = BaseXalContext.getContext().getSharedPreferences("obvabex", Context.MODE_PRIVATE);
            oldCid = roamingingPref.getString("r_cl_i", "");
            if (TextUtils.isEmpty(oldCid)) {
                return RegistrationHelper.getGeneratedClientId("");
            }
        }

        return oldCid;
    }

    /**
     * The sources are tried in order: the registration file, the "rg" preferences, the "m_s_p"
     * entry in "obvabex", then the default channel from the package.
     */
    public static String getChannelId() {
        String ch = RegistrationHelper.getString("ch", "");
        if (TextUtils.isEmpty(ch)) {
            Context ctx = BaseXalContext.getContext();
            SharedPreferences rgPref = ctx.getSharedPreferences("rg", Context.MODE_PRIVATE);
            ch = rgPref.getString("ch", "");
            if (TextUtils.isEmpty(ch)) {
                SharedPreferences pref = ctx.getSharedPreferences("obvabex", Context.MODE_PRIVATE);
                ch = pref.getString("m_s_p", "");
            }
            // Checked apart from the "rg" lookup so that an empty "m_s_p" entry also falls through
            // to the package default.
            if (TextUtils.isEmpty(ch)) {
                ch = MetaInfFileUtil.getDefaultChannelId(BaseXalContext.getContext());
            }
        }
        return ch;
    }

    /**
     * Empty ids are ignored, so later reads keep falling back through the other sources.
     */
    public static synchronized void setChannelId(String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            return;
        }
        RegistrationHelper.putString("ch", channelId);
    }

    /**
     * A stored 0, or an unparsable value, counts as unset. For a registered client the first
     * launcher time from XalContext is returned instead; otherwise the result is 0.
     */
    public static long getActivateServerTime() {
        long t = RegistrationHelper.getLong("nrf_act_ser_time", 0);
        if (t == 0 && RegistrationHelper.registered()) {
            return XalContext.getFirstUseLauncherTime();
        }
        return t;
    }

    /**
     * Non-positive times are dropped, which keeps 0 meaning unset for getActivateServerTime.
     */
    public static void setActivateServerTime(long time) {
        if (time > 0) {
            RegistrationHelper.putLong("nrf_act_ser_time", time);
        }
    }

    public static long getFirstUseLauncherTime() {
        return RegistrationHelper.getLong("key_first_use_a_l_time", 0);
    }

    public static long getFirstInstallVersionCode() {
        return RegistrationHelper.getLong("sp_first_ins_vc", 0);
    }

    /**
     * Reads the registration file first and, when that yields 0, the long in the
     * "neptuneplus_pref" preferences; returns 0 if neither has a value.
     */
    public static long getLastLastUpdateInstallVersionCode() {
        long v = RegistrationHelper.getLong("sp_last_last_update_ins_vc", 0);
        if (v == 0) {
            SharedPreferences pref = BaseXalContext.getContext().getSharedPreferences(
                    "neptuneplus_pref", Context.MODE_PRIVATE);
            v = pref.getLong("sp_last_last_update_ins_vc", 0);
        }
        return v;
    }

    public static ReferrerApiDetails getReferrerApiDetails() {
        return getReferrerApiDetails(true);
    }

    /**
     * Missing entries come back as "" and 0, so the returned object is never null.
     */
    public static ReferrerApiDetails getReferrerApiDetails(boolean flag) {
        String referrerData = RegistrationHelper.getString("sp_key_referrer_api_data", "");
        long clickTime = RegistrationHelper.getLong("sp_key_referrer_api_click_time", 0L);
        long beginTime = RegistrationHelper.getLong("sp_key_referrer_api_begin_time", 0L);
        return new ReferrerApiDetails(referrerData, clickTime, beginTime);
    }

    /**
     * Checks key presence only, so an empty referrer string saved by saveReferrerApiDetails still
     * counts. Falls back to the "neptuneplus_pref" preferences.
     */
    public static boolean isHasReferrerApiData() {
        boolean containsKey = RegistrationHelper.containsKey("sp_key_referrer_api_data");
        if (!containsKey) {
            SharedPreferences pref = BaseXalContext.getContext().getSharedPreferences(
                    "neptuneplus_pref", Context.MODE_PRIVATE);
            containsKey = pref.contains("sp_key_referrer_api_data");
        }
        return containsKey;
    }

    /**
     * Each of the three puts cancels and reschedules the same delayed save, so all three normally
     * reach disk in one write.
     */
    public static void saveReferrerApiDetails(String referrerData, long clickTime, long beginTime) {
        RegistrationHelper.putString("sp_key_referrer_api_data", referrerData);
        RegistrationHelper.putLong("sp_key_referrer_api_click_time", clickTime);
        RegistrationHelper.putLong("sp_key_referrer_api_begin_time", beginTime);
    }

    /**
     * Keeps a comma-separated list of at most five distinct referrers. Returns false for an empty
     * or already stored referrer, and true after saving.
     */
    public static boolean storeReferrer(String referrer) {
        if (TextUtils.isEmpty(referrer)) {
            return false;
        }
        String stored = RegistrationHelper.getString("sp_key_referrer_list", null);
        if (!TextUtils.isEmpty(stored)) {
            String[] receivedReferrers = stored.split(",");
            for (String existing : receivedReferrers) {
                if (TextUtils.equals(referrer, existing)) {
                    return false;
                }
            }

            // For example, five stored, "a,b,c,d,e", plus "f": slot 0 keeps "a", and the copy
            // starts at index 5 - 3 = 2 to put c, d, e in slots 1 to 3. Slot 4 gets "f", giving
            // "a,c,d,e,f".
            if (receivedReferrers.length >= 5) {
                // Keep the first referrer, the three latest ones and the new one.
                String[] referrers = new String[5];
                referrers[0] = receivedReferrers[0];
                referrers[4] = referrer;
                System.arraycopy(receivedReferrers, (receivedReferrers.length - (5 - 2)), referrers, 1, 3);
                StringBuilder result = new StringBuilder();
                for (String item : referrers) {
                    if (result.length() > 0)
                        result.append(",");
                    result.append(item);
                }
                referrer = result.toString();
            } else {
                // With fewer than five stored, the new one is appended, so "a,b" plus "c" becomes
                // "a,b,c".
                referrer = stored + "," + referrer;
            }
        }

        RegistrationHelper.putString("sp_key_referrer_list", referrer);
        return true;
    }

    /**
     * Returns null when nothing is stored; otherwise the entries in stored order, with the
     * first-ever referrer at index 0.
     */
    public static String[] getReferrers() {
        String stored = RegistrationHelper.getString("sp_key_referrer_list", null);
        if (TextUtils.isEmpty(stored)) {
            return null;
        }
        return stored.split(",");
    }

    public static String getFirstReferrer() {
        String[] referrers = getReferrers();
        if (referrers != null && referrers.length > 0) {
            return referrers[0];
        }
        return null;
    }

    /**
     * Same lookup order as getClientId but without the generated-id fallback, so only a stored
     * "cl" in the file or in the "rg" preferences counts.
     */
    public static boolean registered() {
        String cl = RegistrationHelper.getString("cl", "");
        if (TextUtils.isEmpty(cl)) {
            SharedPreferences rgPref = BaseXalContext.getContext().getSharedPreferences("rg", Context.MODE_PRIVATE);
            cl = rgPref.getString("cl", "");
            if (TextUtils.isEmpty(cl)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true until a non-empty "r_cl_i" is found in the registration file or in the
     * "obvabex" preferences.
     */
    public static boolean shouldTLVRegister() {
        String cl = RegistrationHelper.getString("r_cl_i", "");
        if (TextUtils.isEmpty(cl)) {
            SharedPreferences rgPref = BaseXalContext.getContext().getSharedPreferences("obvabex", Context.MODE_PRIVATE);
            cl = rgPref.getString("r_cl_i", "");
        }
        return TextUtils.isEmpty(cl);
    }

    /**
     * Double-checked locking on this instance; the other ensure methods take the same lock, so
     * concurrent callers share one directory object.
     */
    private File ensureCacheDir() {
        if (cacheDir == null) {
            synchronized (this) {
                if (cacheDir == null) {
                    // The directory is named after the CRC32 of the package name plus a suffix.
                    String name = BaseXalContext.getContext().getPackageName() + "rsp";
                    Checksum checksum = new CRC32();
                    byte[] bytes = name.getBytes();
                    checksum.update(bytes, 0, bytes.length);
                    long value = checksum.getValue();

                    File dir = BaseXalContext.getFilesDirWrapper(false);
                    // The local cacheDir shadows the field until the final assignment, so other
                    // threads only see the directory after it has been set up.
                    File cacheDir = new File(dir, "" + value);
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }
                    // If the path still is not a directory, for example because a plain file
                    // already has that name, it is deleted and the fixed "rsp" directory is used
                    // instead.
                    if (!cacheDir.isDirectory()) {
                        cacheDir.delete();
                        cacheDir = new File(dir, "rsp");
                        cacheDir.mkdirs();
                    }
                    this.cacheDir = cacheDir;
                }
            }
        }
        return cacheDir;
    }

    /**
     * Recreates the directory if it was removed after ensureCacheDir ran, then names the file by
     * the CRC32 of the package name with its own suffix.
     */
    private RFile ensureRegistrationFile() {
        if (registrationFile == null) {
            synchronized (this) {
                if (registrationFile == null) {
                    File cacheDir = ensureCacheDir();
                    if (!cacheDir.isDirectory()) {
                        cacheDir.mkdirs();
                    }
                    String name = BaseXalContext.getContext().getPackageName() + "rinfo";
                    Checksum checksum = new CRC32();
                    byte[] bytes = name.getBytes();
                    checksum.update(bytes, 0, bytes.length);
                    long value = checksum.getValue();

                    File file = new File(cacheDir, "" + value);
                    // A failed create is ignored: RFile then loads no entries but still marks
                    // itself loaded, so readers do not block.
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException ignore) {
                        }
                    }
                    // The RFile constructor already starts the first load and the file watch.
                    RFile rFile = new RFile(file);
                    registrationFile = rFile;
                }
            }
        }
        return registrationFile;
    }

    /**
     * Same pattern as ensureRegistrationFile, but the id file is left for GenCidObject to create
     * on its first write.
     */
    private GenCidObject ensureCidObject() {
        if (cidObject == null) {
            synchronized (this) {
                if (cidObject == null) {
                    File cacheDir = ensureCacheDir();
                    if (!cacheDir.isDirectory()) {
                        cacheDir.mkdirs();
                    }
                    String name = BaseXalContext.getContext().getPackageName() + "rcid";
                    Checksum checksum = new CRC32();
                    byte[] bytes = name.getBytes();
                    checksum.update(bytes, 0, bytes.length);
                    long value = checksum.getValue();
                    File file = new File(cacheDir, "" + value);
                    GenCidObject obj = new GenCidObject(file);
                    cidObject = obj;
                }
            }
        }
        return cidObject;
    }

    /**
     * Snapshot of the referrer API values; built from the registration file, so missing values
     * arrive as "" and 0.
     */
    public static class ReferrerApiDetails {
        public final String referrer_data;
        public final long referrer_click_timestamp;
        public final long install_begin_timestamp;

        public ReferrerApiDetails(String referrerData, long referrerClickTimestamp, long appBeginTimestamp) {
            this.referrer_data = referrerData;
            this.referrer_click_timestamp = referrerClickTimestamp;
            this.install_begin_timestamp = appBeginTimestamp;
        }
    }

    public static class GenCidObject {
        /**
         * Empty until getAndGenerateXALClientId resolves an id; after that the file is no longer
         * read.
         */
        public String clientId = "";
        public final File file;

        public GenCidObject(File file) {
            this.file = file;
        }

        /**
         * Returns the first line only. An empty file gives null and a missing or unreadable one
         * gives "", which callers treat alike through TextUtils.isEmpty.
         */
        private String readId() {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                return reader.readLine();
            } catch (Exception e) {
                return "";
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignore) {
                    }
                }
            }
        }

        /**
         * Overwrites the whole file with the id and no trailing newline. Errors are swallowed, so
         * the caller still uses the id in memory.
         */
        private void writeId(String id) {
            BufferedOutputStream stream = null;
            try {
                FileOutputStream fileStream = new FileOutputStream(file);
                stream = new BufferedOutputStream(fileStream);
                stream.write(id.getBytes());
                stream.flush();
            } catch (Exception ignore) {
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }

        // Builds a 32 character id from random bits, version code, time and package checksum, all in base 36.
        private String generateId() {
            StringBuilder builder = new StringBuilder(128);
            SecureRandom random = new SecureRandom();
            byte[] bytes = new byte[6];
            random.nextBytes(bytes);
            long randomValue = 0L;
            for (int i = 0; i < bytes.length; i++) {
                randomValue = randomValue << 8 | bytes[i] & 0xff;
            }
            // Six random bytes give at most 48 bits, which fit in ten base-36 digits. The appended
            // zeros pad shorter values on the right, so this field is always ten characters.
            builder.append((Long.toString(randomValue, 36) + "0000000000").substring(0, 10));
            builder.append("11");
            // The version code keeps its last three base-36 digits, zero-padded on the left; for
            // example, 100 is "2s", giving "02s".
            String version = "000" + Long.toString(BaseXalContext.getVersionCode(), 36);
            int versionLength = version.length();
            builder.append(version.substring(versionLength - 3, versionLength));
            long currentTimeMillis = System.currentTimeMillis();
            builder.append(Long.toString(currentTimeMillis, 36));
            String packageName = BaseXalContext.getContext().getPackageName();
            String name = TextUtils.isEmpty(packageName) ? "N/A" : packageName;
            Checksum checksum = new CRC32();
            byte[] nameBytes = name.getBytes();
            checksum.update(nameBytes, 0, nameBytes.length);
            builder.append(Long.toString(checksum.getValue(), 36));
            // When the parts come out shorter than 32, say 30, the last 32 - 30 = 2 decimal digits
            // of the same time are appended. The leading zeros cover short times, and longer
            // results are cut to 32.
            int length = builder.length();
            if (length < 32) {
                String padding = "0000000000000000" + currentTimeMillis;
                int paddingLength = padding.length();
                builder.append(padding.substring(paddingLength - 32 + length, paddingLength));
            } else if (length > 32) {
                builder.delete(32, length);
            }
            return builder.toString();
        }

        /**
         * Resolves the id once per object: first the id already in the file. Otherwise, under this
         * object's monitor and a file lock, it uses an id another writer stored meanwhile, or else
         * candidateId or a freshly generated one.
         */
        public String getAndGenerateXALClientId(String candidateId) {
            if (TextUtils.isEmpty(clientId)) {
                clientId = readId();
                if (TextUtils.isEmpty(clientId)) {
                    synchronized (this) {
                        if (TextUtils.isEmpty(clientId)) {
                            if (TextUtils.isEmpty(candidateId)) {
                                candidateId = generateId();
                            }
                            FileLock lock = null;
                            RandomAccessFile lockFile = null;
                            try {
                                // A file lock keeps other processes from writing a different id at the same time.
                                lockFile = new RandomAccessFile(new File(file.getAbsolutePath() + "0.l"), "rws");
                                lock = lockFile.getChannel().lock();
                                // Re-read after taking the lock, so an id written by another
                                // process between the first read and now wins over candidateId.
                                String stored = readId();
                                if (!TextUtils.isEmpty(stored)) {
                                    candidateId = stored;
                                } else {
                                    writeId(candidateId);
                                }
                            } catch (Exception e) {
                                // If the lock cannot be taken, the same read-or-write runs
                                // unlocked so an id is still returned.
                                String stored = readId();
                                if (!TextUtils.isEmpty(stored)) {
                                    candidateId = stored;
                                } else {
                                    writeId(candidateId);
                                }
                            } finally {
                                if (lock != null) {
                                    try {
                                        lock.release();
                                    } catch (Exception ignore) {
                                    }
                                }
                                if (lockFile != null) {
                                    try {
                                        lockFile.close();
                                    } catch (Exception ignore) {
                                    }
                                }
                            }
                            // Cached even if writing failed, so this process keeps using the same
                            // id.
                            clientId = candidateId;
                        }
                    }
                }
            }
            return clientId;
        }
    }

    /**
     * Key-value store backed by one text file of key, separator, value lines. Reads come from the
     * in-memory map, and the FileObserver base class reports outside changes.
     */
    public static class RFile extends FileObserver {
        /**
         * Guards values, previousValues and loaded, and is the monitor that waitForLoad waits on.
         */
        public final Object lock = new Object();
        public final String separator;
        /**
         * False while a load is pending; readers block until load sets it.
         */
        public boolean loaded;
        public final File file;
        public Map<String, String> values;
        /**
         * For each key, the values it held before each put since the last save. load keeps the
         * in-memory values for these keys, and save uses them to decide whether anything changed.
         */
        public Map<String, Set<String>> previousValues;
        /**
         * Message 100 runs a save and 101 a reload, each on a new thread. Callers remove a pending
         * message before posting, which collapses bursts into one run.
         */
        public final Handler handler;

        public RFile(File file) {
            // MODIFY | ATTRIB | MOVED_TO | CREATE
            super(file.getAbsolutePath(), 390);
            separator = "\":";
            loaded = false;
            this.file = file;
            values = new HashMap<>(10);
            previousValues = new HashMap<>(10);
            handler = new Handler(obtainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    int what = message.what;
                    if (what != 100) {
                        if (what == 101) {
                            reloadAsync();
                        }
                    } else {
                        saveAsync();
                    }
                }
            };
            // The first load starts before watching begins, and any read made before it completes
            // waits in waitForLoad.
            reloadAsync();
            startWatching();
        }

        /**
         * Loads both handler classes by name first and pauses 200 ms if that throws. If getting
         * the main looper throws, a new HandlerThread's looper is used instead.
         */
        private Looper obtainLooper() {
            try {
                Class.forName("android.os.Handler");
                Class.forName("android.os.Looper");
            } catch (Throwable e) {
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException ignore) {
                }
            }
            Looper looper;
            try {
                looper = Looper.getMainLooper();
            } catch (Throwable e) {
                HandlerThread thread = new HandlerThread("tempRf");
                thread.start();
                looper = thread.getLooper();
            }
            return looper;
        }

        /**
         * The mask drops flag bits above the event type; 2, 4, 128 and 256 are FileObserver's
         * MODIFY, ATTRIB, MOVED_TO and CREATE.
         */
        @Override
        public void onEvent(int event, @Nullable String path) {
            int type = event & 0xfff;
            if (type == 2 || type == 4 || type == 128 || type == 256) {
                // Reload after a short, slightly varied delay once the file was changed from outside.
                long delay = System.currentTimeMillis() % 1001L + 2000L;
                // The delay is 2000 ms plus the time modulo 1001, so between 2000 and 3000 ms.
                // Removing the queued reload first restarts that wait on every event, so a burst
                // of changes causes one reload.
                handler.removeMessages(101);
                handler.sendEmptyMessageDelayed(101, delay);
            }
        }

        public String getString(String key, String def) {
            waitForLoad();
            synchronized (lock) {
                String value = values.get(key);
                return value == null ? def : value;
            }
        }

        public boolean containsKey(String key) {
            waitForLoad();
            synchronized (lock) {
                return values.containsKey(key);
            }
        }

        /**
         * Records the replaced value, or the "$#null#$" marker for a key that had none, then
         * schedules a save 1.5 seconds out. Each put restarts that wait, so a burst of puts causes
         * one save.
         */
        public void putString(String key, String value) {
            synchronized (lock) {
                Set<String> set = previousValues.get(key);
                if (set == null) {
                    set = new HashSet<>(4);
                    previousValues.put(key, set);
                }
                String old = values.remove(key);
                set.add(old == null ? "$#null#$" : old);
                values.put(key, value);
            }
            handler.removeMessages(100);
            handler.sendEmptyMessageDelayed(100, 1500L);
        }

        /**
         * Marks the store unloaded before starting the thread, so reads from this point on wait
         * for fresh data.
         */
        private final void reloadAsync() {
            synchronized (lock) {
                loaded = false;
            }
            new Thread("rrf-0l") {
                @Override
                public void run() {
                    load();
                }
            }.start();
        }

        private final void saveAsync() {
            new Thread("rrf-0w") {
                @Override
                public void run() {
                    save();
                }
            }.start();
        }

        /**
         * Loops on loaded because wait can return without a notify; interrupts are swallowed and
         * the wait continues.
         */
        private final void waitForLoad() {
            synchronized (lock) {
                while (!loaded) {
                    try {
                        lock.wait();
                    } catch (InterruptedException ignore) {
                    }
                }
            }
        }

        /**
         * Splits each line at the first separator, so a value may contain it but a key may not.
         * Lines without it are skipped, and any read error discards the partial map.
         */
        private final void load() {
            Map<String, String> map = new HashMap<>(10);
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String line;
                while ((line = reader.readLine()) != null) {
                    int index = line.indexOf("\":");
                    if (index < 0) {
                        continue;
                    }
                    String key = line.substring(0, index);
                    index += 2;
                    map.put(key, line.substring(index, line.length()));
                }
            } catch (Exception e) {
                map.clear();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignore) {
                    }
                }
            }
            // An empty result, from an empty, missing or unreadable file, leaves the in-memory
            // values as they were.
            if (map.size() > 0) {
                synchronized (lock) {
                    // Values put since the last save are not on disk yet, so they are carried over.
                    for (String key : previousValues.keySet()) {
                        if (values.containsKey(key)) {
                            map.put(key, values.get(key));
                        }
                    }
                    values.clear();
                    values = map;
                }
            }
            // Set even after a failed read, so waiting readers are released either way.
            synchronized (lock) {
                loaded = true;
                lock.notifyAll();
            }
        }

        /**
         * Snapshots both maps under the lock and clears previousValues, so puts made during the
         * write are picked up by the next save.
         */
        private final void save() {
            Map<String, String> map;
            Map<String, Set<String>> changes;
            synchronized (lock) {
                map = new HashMap<>(values);
                changes = new HashMap<>(previousValues);
                previousValues.clear();
            }
            StringBuilder builder = new StringBuilder(2048);
            boolean written = false;
            boolean changed = false;
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                Set<String> set = changes.get(key);
                // A key counts as changed when some earlier value differs from its current one.
                // For example, a first put of a missing key leaves {"$#null#$"} after removing the
                // current value, so it is changed. Re-putting "x" over "x" leaves an empty set, so
                // it is not.
                if (set != null && set.size() > 0) {
                    set.remove(value);
                    if (set.size() > 0) {
                        set.clear();
                        changed = true;
                    }
                }
                builder.append(key);
                builder.append("\":");
                builder.append(value);
                builder.append('\n');
            }
            // Every put since the last save stored the value it replaced, so the file is not
            // rewritten.
            if (!changed) {
                return;
            }
            // Watching stops around the write so this process's own rename does not trigger a
            // reload.
            stopWatching();
            // Write to a backup file first and replace the original only when that succeeded.
            File backup = new File(file.getAbsoluteFile() + ".bak");
            BufferedOutputStream stream = null;
            try {
                FileOutputStream fileStream = new FileOutputStream(backup);
                stream = new BufferedOutputStream(fileStream);
                stream.write(builder.toString().getBytes());
                stream.flush();
                written = true;
            } catch (Exception ignore) {
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        written = false;
                    }
                }
            }
            map.clear();
            // The original is deleted and replaced only after the backup was written and closed
            // without error; otherwise the backup is removed.
            if (written) {
                if (backup.exists()) {
                    file.delete();
                    backup.renameTo(file);
                }
            } else {
                backup.delete();
            }
            startWatching();
        }
    }
}
