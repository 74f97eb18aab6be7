/*
 * Gathers device, app and network details into a ZeusBaseInfo for a request. Bits of the request's
 * ZeusFieldFlags gate the fields: a field is filled only when supportField returns true for its
 * bit. Otherwise it keeps its default of null, -1, false or "N/A". createZeusBaseInfo calls the
 * three builders in turn, and each builder works on its own.
 */
package org.galsatia.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.os.LocaleListCompat;

import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import org.obvabex.common.impl.BaseXalContext;
import org.obvabex.common.net.NetworkInfoUtil;
import org.obvabex.common.utils.AdvertisingIdClientHelper;
import org.obvabex.common.utils.ContextHelper;
import org.obvabex.common.utils.GPUtil;
import org.obvabex.common.utils.Hex;
import org.obvabex.common.utils.PackageInfoUtil;
import org.galsatia.ZeusFieldFlags;
import org.galsatia.model.XalRequest;
import org.galsatia.model.ZeusBaseInfo;

public class ZeusBaseInfoUtil {

    public static ZeusBaseInfo createZeusBaseInfo(Context context, XalRequest request) {
        // auxProps is null here, and none of the three builders reads it.
        Properties auxProps = null;
        ZeusBaseInfo.SystemInfo systemInfo = createSystemInfo(context, request, auxProps);
        // Host info is null when the package info lookup fails, and it is passed on unchanged.
        ZeusBaseInfo.HostInfo hostInfo = createHostInfo(context, request, auxProps);
        ZeusBaseInfo.NetworkInfo networkInfo = createNetworkInfo(context, request, auxProps);
        return new ZeusBaseInfo(systemInfo, hostInfo, networkInfo);
    }


    /**
     * Returns null when the app's own package info cannot be read. The installer name may also be
     * null.
     */
    public static ZeusBaseInfo.HostInfo createHostInfo(Context context, XalRequest request, Properties auxProps) {
        final ZeusFieldFlags zeusFieldFlags = request.getFieldFlag();
        String clientId = request.getClientId(context);
        String channelId = request.getChannelId(context);
        String moduleName = request.getModuleName();
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo = null;
        try {
            // Any lookup failure leaves pkgInfo null, which makes this method return null.
            pkgInfo = pm.getPackageInfo(packageName, 0);
        } catch (Exception ignore) {
        }
        if (pkgInfo == null) {
            return null;
        }
        int pkgVersionCode = pkgInfo.versionCode;
        String pkgVersionName = request.getAppVersionName();
        // The signature hash is hex-encoded only when flag bit 512 is set.
        String sign = zeusFieldFlags.supportField(512) ? Hex.encodeHexString(request.getSignatureHash()) : null;
        String installer = pm.getInstallerPackageName(packageName);
        // Bit 0x0001 marks a system app and bit 0x0002 a granted INSTALL_PACKAGES permission. Both
        // are checked only under flag 2048, so a system app holding the permission yields 3.
        short ga_sys_flags = 0;
        if (zeusFieldFlags.supportField(2048)) {
            ApplicationInfo appInfo = pkgInfo.applicationInfo;
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                ga_sys_flags |= 0x0001;
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.INSTALL_PACKAGES) == PackageManager.PERMISSION_GRANTED) {
                ga_sys_flags |= 0x0002;
            }
        }
        List<String> tags = request.getTags(context);
        String appKey = request.getToken(context);
        String partnerId = BaseXalContext.getAppId();
        String oldClientId = request.getOldClientId();
        // The version code comes from PackageInfoUtil, while the version name comes from the
        // request.
        return new ZeusBaseInfo.HostInfo(clientId, channelId, moduleName, packageName, PackageInfoUtil.getSelfVersionCode(context),
                pkgVersionName, sign, installer, pkgInfo.firstInstallTime, pkgInfo.lastUpdateTime, ga_sys_flags, tags, appKey, partnerId, oldClientId);
    }


    public static ZeusBaseInfo.SystemInfo createSystemInfo(Context context, XalRequest request, Properties auxProps) {
        final ZeusFieldFlags zeusFieldFlags = request.getFieldFlag();
        // Flag 2 gates the Android ID, and flag 131072 gates the cached advertising ID.
        String androidId = zeusFieldFlags.supportField(2) ? ZeusUtils.getAndroidId(context) : null;
        String advertisingId = zeusFieldFlags.supportField(131072) ?
                AdvertisingIdClientHelper.advertisingId : null;
        boolean lat = false;
        byte os_status = -1;
        byte onceChargeStatus = -1;
        String onceChargeType = null;
        context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        String appLang = request.getAppLang();
        // An empty app language falls back to the first default locale, such as en_US.
        if (TextUtils.isEmpty(appLang)) {
            appLang = LocaleListCompat.getDefault().get(0).toString();
        }
        String fakeIp = request.getFakeIp();
        long time = System.currentTimeMillis();
        // The offset is taken at the current instant, so daylight saving is included. UTC+5:30
        // gives 330 minutes.
        Calendar calendar = Calendar.getInstance();
        // time zone offset in minutes
        short tz = (short) (calendar.getTimeZone().getOffset(calendar.getTimeInMillis()) / 1000 / 60);
        int apiVersion = Build.VERSION.SDK_INT;
        String osVersion = zeusFieldFlags.supportField(8192) ? Build.VERSION.RELEASE : null;
        // The non-market install permission is checked only under flag 262144.
        boolean nonMarket = zeusFieldFlags.supportField(262144) && GPUtil.canInstallNonMarketApp(context);
        boolean useProxy = false;
        int screenH = -1;
        int screenW = -1;
        // Time since boot, including deep sleep, under flag 64, and -1 otherwise.
        long sysUptime = zeusFieldFlags.supportField(64) ? SystemClock.elapsedRealtime() : -1;
        PackageManager pm = context.getPackageManager();
        String gpVersion = "N/A";
        // The Play Store and Play services versions, under flags 128 and 256, stay "N/A" when the
        // package is missing or the lookup throws.
        if (zeusFieldFlags.supportField(128)) {
            try {
                PackageInfo pi = pm.getPackageInfo("com.android.vending", 0);
                gpVersion = pi != null ? pi.versionName : "N/A";

            } catch (Throwable ignore) {
            }
        }
        String gsVersion = "N/A";
        if (zeusFieldFlags.supportField(256)) {
            try {
                PackageInfo pi = pm.getPackageInfo("com.google.android.gms", 0);
                gsVersion = pi != null ? pi.versionName : "N/A";
            } catch (Throwable ignore) {
            }
        }
        return new ZeusBaseInfo.SystemInfo(context, androidId, advertisingId, lat, os_status, onceChargeStatus, onceChargeType, appLang, fakeIp, time, tz, screenW,
                screenH, apiVersion, osVersion, nonMarket, useProxy, sysUptime, gpVersion, gsVersion);
    }

    public static ZeusBaseInfo.NetworkInfo createNetworkInfo(Context context, XalRequest request, Properties auxProps) {
        final ZeusFieldFlags zeusFieldFlags = request.getFieldFlag();
        // A network interface name on the request takes precedence. Otherwise the active network's
        // type name is used when ACCESS_NETWORK_STATE is granted.
        String netType = request.getNetworkInterfaceName();
        if (netType == null) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
                    NetworkInfo nwInfo = cm.getActiveNetworkInfo();
                    if (nwInfo != null) {
                        netType = nwInfo.getTypeName();
                    }
                }
            } catch (Exception ignore) {
            }
        }

        // The VPN check, under flag bit 4, uses netType only on devices older than API 21.
        boolean lc = zeusFieldFlags.supportField(4) && isVpnActive(context, netType);
        boolean pc = false;
        if (zeusFieldFlags.supportField(8)) {
            // A proxy is reported whenever a default proxy host is set, under flag 8.
            pc = !TextUtils.isEmpty(Proxy.getDefaultHost());
        }
        int ct = -1;
        // Connection type under flag 16: the request's value is used unless it is 0, in which case
        // NetworkInfoUtil is asked.
        if (zeusFieldFlags.supportField(16)) {
            ct = request.getNetworkType();
            if (ct == 0) {
                ct = NetworkInfoUtil.getConnectionType(context);
            }
        }
        // The first field is always passed as null.
        return new ZeusBaseInfo.NetworkInfo(null, lc, pc, ct);
    }

    /**
     * Detects a VPN in a way that depends on the API level. From M on, it checks only the active
     * network's transports. On Lollipop, it reports true if any connected network has VPN
     * transport. Below that, an interface name starting with "tun" counts as a VPN.
     */
    public static boolean isVpnActive(Context context, String netType) {
        ConnectivityManager cm = (ConnectivityManager) ContextHelper.getSystemService(context, Context.CONNECTIVITY_SERVICE);
        int vpnStatus = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            if (network != null) {
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                if (capabilities != null) {
                    vpnStatus = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ? 1 : 0;
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] allNetworks = cm.getAllNetworks();
            if (allNetworks != null) {
                for (Network network : allNetworks) {
                    NetworkInfo networkInfo = cm.getNetworkInfo(network);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                        if (capabilities != null) {
                            // Keeps an earlier 1, so a single VPN network among several is enough.
                            vpnStatus = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ? 1 : vpnStatus;
                        }
                    }

                }
            }
        } else if (!TextUtils.isEmpty(netType)) {
            vpnStatus = netType.startsWith("tun") ? 1 : 0;
        }
        return vpnStatus != 0;
    }

}
