/*
 * Remembers, per host, the addresses already used for HTTPS so a later resolution reuses one of
 * them, keeping each host's list as a serialized file and the current choice in memory.
 * resolveAddresses loads the stored list, picks one address, saves any new pick through
 * saveAddresses and records it in hostAddresses, where SslSessionCache reads it to build session
 * keys.
 */
package zeus.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.HttpUrl;

import org.obvabex.common.utils.ProcessUtil;
import org.obvabex.common.utils.ResourceUtil;

public class HostAddressCache {
    /**
     * Host to chosen address text, filled only by resolveAddresses; SslSessionCache.buildCacheKey
     * returns null for hosts missing here.
     */
    public static Map<String, String> hostAddresses = new HashMap();
    public static Random random = new Random(System.currentTimeMillis());

    public static String getHostAddress(String host) {
        return hostAddresses.get(host);
    }

    // File name for a host's stored addresses: CRC32 of "<process>_<host>".
    public static String cacheKey(String host) {
        // The resulting name is a plain decimal number with no underscore, which keeps these files
        // out of SslSessionCache's session-file count.
        return String.valueOf(CacheHelper.crc32Of((ProcessUtil.getCurrentProcessName() + "_" + host).getBytes()));
    }

    public static void saveAddresses(String host, List<InetAddress> list) {
        // Drops entries from the front, the oldest picks, until the list fits getMaxCacheFiles:
        // with 12 entries and a limit of 10 the first two go. The caller's list is changed in
        // place.
        while (list.size() > CacheHelper.getMaxCacheFiles()) {
            list.remove(0);
        }
        File file = CacheHelper.getCacheFile(cacheKey(host));
        ObjectOutputStream objectOutputStream = null;
        // Write errors are swallowed; other throwables close the stream and propagate.
        try {
            ObjectOutputStream objectOutputStream2 = new ObjectOutputStream(new FileOutputStream(file));
            try {
                objectOutputStream2.writeObject(list);
                ResourceUtil.closeQuietly(objectOutputStream2);
            } catch (IOException e) {
                objectOutputStream = objectOutputStream2;
                ResourceUtil.closeQuietly(objectOutputStream);
            } catch (Throwable t) {
                objectOutputStream = objectOutputStream2;
                ResourceUtil.closeQuietly(objectOutputStream);
                throw t;
            }
        } catch (IOException e) {
            ResourceUtil.closeQuietly(objectOutputStream);
        } catch (Throwable t) {
            ResourceUtil.closeQuietly(objectOutputStream);
            throw t;
        }
    }

    public static List<InetAddress> loadAddresses(String host) {
        File file = CacheHelper.getCacheFile(cacheKey(host));
        // Null means no stored list: either no file, or a read or cast that failed.
        if (!file.exists()) {
            return null;
        }
        List<InetAddress> list = null;
        ObjectInputStream objectInputStream = null;
        try {
            objectInputStream = new ObjectInputStream(new FileInputStream(file));

            List<InetAddress> list2 = (ArrayList) objectInputStream.readObject();
            ResourceUtil.closeQuietly(objectInputStream);
            return list2;
        } catch (Exception e) {
            ResourceUtil.closeQuietly(objectInputStream);
            return list;
        } catch (Throwable t) {
            ResourceUtil.closeQuietly(objectInputStream);
            throw t;
        }
    }

    // Prefers a previously used address that is still among the resolved ones;
    // otherwise picks a random resolved address and remembers it for the host.
    public static List<InetAddress> resolveAddresses(String url, String host, List<InetAddress> list) {
        ArrayList result = new ArrayList();
        // Plain HTTP and the blocked state return the resolved list untouched and skip storage.
        if (!url.startsWith("https")) {
            return list;
        }
        if (CacheHelper.isCloudBlocked()) {
            return list;
        }
        CacheHelper.logEvent("" + url);
        // When the url does not contain host, the url's own host is used for storage; a parse
        // failure keeps the given host.
        if (!url.contains(host)) {
            try {
                host = HttpUrl.parse(url).host();
            } catch (Exception e) {
            }
        }
        List storedAddresses = loadAddresses(host);
        // Example: stored [A, B], resolved [C, B]: A is skipped, B matches, so the result is [B];
        // only the first match in stored order is taken.
        if (!(storedAddresses == null || list == null)) {
            Iterator it = storedAddresses.iterator();
            while (it.hasNext()) {
                InetAddress inetAddress = (InetAddress) it.next();
                if (list.contains(inetAddress)) {
                    result.add(inetAddress);
                    CacheHelper.logEvent("" + url);
                    break;
                }
            }
        }
        // With no match, a random resolved address is appended to the stored list and saved, so it
        // is reused next time. A null or empty resolved list yields an empty result, not the
        // input.
        if (result.isEmpty() && list != null && !list.isEmpty()) {
            InetAddress picked = list.get(random.nextInt(list.size()));
            result.add(picked);
            if (storedAddresses == null) {
                storedAddresses = new ArrayList();
            }
            storedAddresses.add(picked);
            saveAddresses(host, storedAddresses);
        }
        if (!result.isEmpty()) {
            hostAddresses.put(host, ((InetAddress) result.get(0)).getHostAddress());
        }
        return result;
    }
}
