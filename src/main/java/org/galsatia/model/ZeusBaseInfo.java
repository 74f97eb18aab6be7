/*
 * Holds a snapshot of device, app and network details in three nested value types and converts
 * part of it to JSON. SystemInfo and HostInfo each write a fixed subset of their fields through
 * toJson, and createJson nests those results under "systemInfo" and "hostInfo". NetworkInfo is
 * stored but never serialized here. The full set of values stays reachable through the getters.
 */
package org.galsatia.model;

import android.content.Context;

import java.util.List;

import org.obvabex.common.utils.SimcardUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ZeusBaseInfo {

    public SystemInfo systemInfo;
    public HostInfo hostInfo;
    public NetworkInfo networkInfo;

    public ZeusBaseInfo(SystemInfo systemInfo, HostInfo hostInfo, NetworkInfo networkInfo) {
        this.systemInfo = systemInfo;
        this.hostInfo = hostInfo;
        this.networkInfo = networkInfo;
    }

    /**
     * Leaves all three parts null; createJson needs systemInfo and hostInfo to be set before it is
     * called.
     */
    public ZeusBaseInfo() {
    }

    public SystemInfo getSystemInfo() {
        return systemInfo;
    }

    public HostInfo getHostInfo() {
        return hostInfo;
    }


    public NetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    /**
     * Dereferences both systemInfo and hostInfo, so each must be non-null. A section whose toJson
     * returned null is left out, and a JSONException here makes the whole result null.
     */
    public JSONObject createJson() {
        try {
            JSONObject object = new JSONObject();
            JSONObject bi = systemInfo.toJson();
            if (bi != null) {
                object.put("systemInfo", bi);
            }
            // Reuses bi for the host section once the system section has been added.
            bi = hostInfo.toJson();
            if (bi != null) {
                object.put("hostInfo", bi);
            }
            return object;

        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Mutable network details; nothing in this class writes them to JSON.
     */
    public static class NetworkInfo {

        public String networkInterface;
        public boolean isVpn;
        public boolean isProxy;
        public int networkType;

        public NetworkInfo(String networkInterface, boolean isVpn, boolean isProxy, int networkType) {
            this.networkInterface = networkInterface;
            this.isVpn = isVpn;
            this.isProxy = isProxy;
            this.networkType = networkType;
        }
    }

    /**
     * Immutable app identity values; the tags list is stored by reference, so later changes the
     * caller makes to that list show through here.
     */
    public static class HostInfo {

        // The unique id for installation.
        public final String clientId;

        // The channel where installation comes from.
        public final String channelId;

        // The module id
        public final String module;

       // The bundle id.
        public final String packageName;

        // The version code of the app.
        public final int versionCode;

        // The version name of the app.
        public final String versionName;

        /**
         * Like installerSource, installTime, updateTime, isSystem, token and appID, this is
         * reachable only through its getter, because toJson leaves it out.
         */
        public final String signHash;

        // Android installer source.
        public final String installerSource;

        // Last install time
        public final long installTime;

        // Last update time
        public final long updateTime;

        // Whether it's a system app, 0 false, 1 true.
        public final short isSystem;

        // The array of labels for the installation.
        public final List<String> tags;

        public final String token;

        public final String appID;

        /**
         * ocid is the only field declared after tags that toJson writes.
         */
        public final String ocid;

        public HostInfo(String clientId, String channelId, String module, String packageName, int versionCode,
                        String versionName, String signHash, String installerSource, long installTime,
                        long updateTime, short isSystem, List<String> tags, String token, String appID, String ocid) {
            this.clientId = clientId;
            this.channelId = channelId;
            this.module = module;
            this.packageName = packageName;
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.signHash = signHash;
            this.installerSource = installerSource;
            this.installTime = installTime;
            this.updateTime = updateTime;
            this.isSystem = isSystem;
            this.tags = tags;
            this.token = token;
            this.appID = appID;
            this.ocid = ocid;
        }

        /**
         * Writes eight fields: clientId, channelId, module, packageName, versionCode, versionName,
         * tags and ocid. With org.json, a null String value removes the key instead of writing
         * null, so missing ids simply do not appear.
         */
        public JSONObject toJson() {
            try {
                JSONObject object = new JSONObject();
                object.put("clientId", clientId);
                object.put("channelId", channelId);
                object.put("module", module);
                object.put("packageName", packageName);
                object.put("versionCode", versionCode);
                object.put("versionName", versionName);
                object.put("tags", tags);
                object.put("ocid", ocid);
                return object;
            } catch (JSONException e) {
                // A JSONException drops the whole host section, and createJson then leaves out the
                // "hostInfo" key.
                return null;
            }
        }

        public String getClientId() {
            return clientId;
        }

        public String getChannelId() {
            return channelId;
        }

        public String getModule() {
            return module;
        }

        public String getPackageName() {
            return packageName;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getSignHash() {
            return signHash;
        }

        public String getInstallerSource() {
            return installerSource;
        }

        public long getInstallTime() {
            return installTime;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public short getIsSystem() {
            return isSystem;
        }

        public List<String> getTags() {
            return tags;
        }

        public String getToken() {
            return token;
        }

        public String getAppID() {
            return appID;
        }

        public String getOcid() {
            return ocid;
        }
    }

    /**
     * Immutable device state captured when the object is built; every value comes from a
     * constructor argument except mcc, which is looked up inside the constructor.
     */
    public static class SystemInfo {

        // The Android id of the device.
        public final String androidId;

        // Local time when the request is sent.
        public final long clientTime;

 // Free RAM available.
        public final int memoryFree;

        // Free storage available.
        public final int storageFree;

        // Elapsed time since launched.
        public final long elapsedTime;

        // The level of Android version, refer to Build.VERSION.SDK_INT.
        public final int sdkLevel;

        // The version name of Android.
        public final String osVersion;

        // The battery level.
        public final byte batteryLevel;

        // The charging status of the device.
        public final byte charging;

        // Locale of Android.
        public final String locale;

        // Time zone of the device.
        public final short localZone;

        // Whether the app can install non-market apps or not.
        public final boolean installNonMarketApps;

        /**
         * Reachable only through getAdvertisingId, because toJson does not include it.
         */
        public final String advertisingId;

        // Whether limits ad tracking or not.
        public final boolean isLimitAdTracking;

        // Whether the device is roaming
        public final boolean isRoaming;

        // The gp app version
        public final String gpVersion;

        // The gms version
        public final String gmsVersion;


        /**
         * Filled in by the constructor from SimcardUtils instead of a parameter, so it reflects
         * the SIM state at the moment this object is made.
         */
        public final String mcc;

        public final String simCountry;
        /**
         * ip and locale are two of the four values that toJson writes.
         */
        public final String ip;

        /**
         * The context parameter is used only to compute mcc and is not stored.
         */
        public SystemInfo(Context context, String androidId, String advertisingId, boolean isLimitAdTracking, byte charging,
                          byte batteryLevel, String simCountry, String locale, String ip, long clientTime, short localZone, int memoryFree,
                          int storageFree, int sdkLevel, String osVersion, boolean installNonMarketApps,
                          boolean isRoaming, long elapsedTime, String gpVersion, String gmsVersion) {
            this.androidId = androidId;
            this.advertisingId = advertisingId;
            this.isLimitAdTracking = isLimitAdTracking;
            this.charging = charging;
            this.batteryLevel = batteryLevel;
            this.simCountry = simCountry;
            this.locale = locale;
            this.ip = ip;
            this.clientTime = clientTime;
            this.localZone = localZone;
            this.memoryFree = memoryFree;
            this.storageFree = storageFree;
            this.sdkLevel = sdkLevel;
            this.osVersion = osVersion;
            this.installNonMarketApps = installNonMarketApps;
            this.isRoaming = isRoaming;
            this.elapsedTime = elapsedTime;
            this.gpVersion = gpVersion;
            this.gmsVersion = gmsVersion;
            this.mcc = SimcardUtils.getOverrideSimOperator(context);
        }

        public String getMcc() {
            return mcc;
        }

        /**
         * Writes only four fields: locale, ip, clientTime and localZone. localZone goes in as a
         * number, and a null locale or ip leaves its key absent.
         */
        public JSONObject toJson() {
            try {
                JSONObject object = new JSONObject();
                object.put("locale", locale);
                object.put("ip", ip);
                object.put("clientTime", clientTime);
                object.put("localZone", localZone);
                return object;
            } catch (JSONException e) {
                // On a JSONException the section is null, and createJson then skips "systemInfo".
                return null;
            }
        }

        public String getAndroidId() {
            return androidId;
        }

        public String getAdvertisingId() {
            return advertisingId;
        }

        public boolean isLimitAdTracking() {
            return isLimitAdTracking;
        }

        public byte getCharging() {
            return charging;
        }

        public byte getBatteryLevel() {
            return batteryLevel;
        }

        public String getSimCountry() {
            return simCountry;
        }

        public String getLocale() {
            return locale;
        }

        public String getIp() {
            return ip;
        }

        public long getClientTime() {
            return clientTime;
        }

        public short getLocalZone() {
            return localZone;
        }

        public int getMemoryFree() {
            return memoryFree;
        }

        public int getStorageFree() {
            return storageFree;
        }

        public int getSdkLevel() {
            return sdkLevel;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public boolean isInstallNonMarketApps() {
            return installNonMarketApps;
        }

        public long getElapsedTime() {
            return elapsedTime;
        }

        public String getGpVersion() {
            return gpVersion;
        }

        public String getGmsVersion() {
            return gmsVersion;
        }
    }



}
