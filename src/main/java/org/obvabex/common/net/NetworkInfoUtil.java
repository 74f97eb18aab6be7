/*
 * Static helpers that query Android system services and java.net interfaces for the device's
 * network state. They report whether any network or Wi-Fi is active, the mobile generation,
 * roaming, the Wi-Fi name, proxy and VPN use, and local interface names and hardware addresses.
 * getConnectionType combines the connectivity checks with getMobileNetworkType into one of the
 * byte constants. Its two-argument form also uses isTetheredAddress on a given remote address.
 * Several helpers swallow exceptions and fall back to a default value instead of throwing.
 */
package org.obvabex.common.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

import org.obvabex.common.utils.ContextHelper;
import org.obvabex.common.utils.PermissionUtil;

public class NetworkInfoUtil {

    /**
     * Values returned by getConnectionType. getMobileNetworkType may also return -2, which has no
     * constant here.
     */
    public static final byte TYPE_NO_NETWORK = -1;
    public static final byte TYPE_UNKNOWN = 0;
    public static final byte TYPE_2G = 2;
    public static final byte TYPE_3G = 3;
    public static final byte TYPE_4G = 4;
    public static final byte TYPE_TETHERED_WIFI = 8;
    public static final byte TYPE_WIFI = 9;

    /**
     * 判断是否有可用网络
     */
    public static boolean isNetworkConnected(final Context context) {
        // Any non-null active NetworkInfo counts, without an isConnected check. Any exception from
        // the service lookup or query yields false.
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) ContextHelper.getSystemService(context, Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            connected = info != null;
        } catch (Throwable ex) {
        }
        return connected;
    }

    /**
     * 是否连上 wifi
     *
     * @param context
     * @return
     */
    public static boolean isWifiConnected(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) ContextHelper.getSystemService(context, Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        try {
            // A failed lookup leaves info null, so the method returns false.
            info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        } catch( Exception e)
        {
        }
        boolean connected = false;
        if( info != null)
        {
            connected = info.isConnected();
        }
        return connected;
    }

    /**
     * 连接的网络类型
     */
    public static byte getConnectionType(Context context) {
        // TYPE_NO_NETWORK is returned before Wi-Fi or the mobile type is examined.
        if (!isNetworkConnected(context)) {
            return TYPE_NO_NETWORK;
        }

        if( isWifiConnected(context)) {
            return TYPE_WIFI;
        } else {
            // An active network without Wi-Fi falls through to the telephony type, which may be
            // TYPE_UNKNOWN or -2.
            return getMobileNetworkType(context);
        }
    }

    /**
     * 对于 tethered wifi，其与 tethered 设备通信使用192.168.43.x的地址
     * @param context
     * @return  wifi 下返回 TYPE_WIFI 或者 TYPE_TETHERED_WIFI，否则返回移动网络类型
     */
    public static byte getConnectionType(Context context, InetAddress remoteAddress) {
        // Unlike the one-argument form, this makes no active-network check, so without Wi-Fi it
        // reports the mobile type even when offline.
        if (isWifiConnected(context)) {
            if( isTetheredAddress(context, remoteAddress)) {
                return TYPE_TETHERED_WIFI;
            } else {
                return TYPE_WIFI; // wireless
            }
        } else {
            return NetworkInfoUtil.getMobileNetworkType(context);
        }
    }

    /*
     * 移动网络是否连接
     **/
    public static boolean isPhoneDataConnected(Context context) {
        TelephonyManager tm = (TelephonyManager) ContextHelper.getSystemService(context, Context.TELEPHONY_SERVICE);
        int dataStatus = -1;
        try {
            dataStatus = tm.getDataState();
        } catch (Throwable ex) {
        }
        // When getDataState throws, -1 is kept, which differs from DATA_DISCONNECTED, so the
        // method reports true.
        return dataStatus != TelephonyManager.DATA_DISCONNECTED;
    }

    /**
     * 漫游状态
     */
    public static boolean isNetworkRoaming(Context context) {
        TelephonyManager tm = (TelephonyManager) ContextHelper.getSystemService(context, Context.TELEPHONY_SERVICE);
        // Unlike several helpers here, this lets exceptions from the telephony service propagate.
        boolean isRoaming = tm.isNetworkRoaming();
        return isRoaming;
    }

    public static String getConnectedWiFiName(Context mContext) {
        // N/A is returned without the ACCESS_WIFI_STATE permission, when no Wi-Fi info is
        // available, or when the lookup throws.
        String wifiname = "N/A";
        if (PermissionUtil.checkSelfPermission(mContext, "android.permission.ACCESS_WIFI_STATE")
                == PackageManager.PERMISSION_GRANTED) {
            try {
                WifiManager wm = (WifiManager) ContextHelper.getSystemService(mContext, Context.WIFI_SERVICE);
                if (wm != null) {
                    WifiInfo wifiInfo = wm.getConnectionInfo();
                    if (wifiInfo != null) {
                        // SSID and BSSID are joined by an underscore, each as WifiInfo returns it.
                        wifiname = wifiInfo.getSSID() + "_" + wifiInfo.getBSSID();
                    }
                }

            } catch (Throwable ex) {

            }
        }
        return wifiname;
    }

    public static boolean isTetheredAddress(Context context, InetAddress remoteAddress) {
        boolean tethered = false;
        // 不支持ipv6
        if (remoteAddress instanceof Inet4Address) {
            String address = ((Inet4Address) remoteAddress).getHostAddress();
            // hardcode as 192.168.43.x by default
            if (address.startsWith("192.168.43.")) {
                tethered = true;
            } else if(address.startsWith("172.20.10.")) { // for ios
                tethered = true;
            }
        }
        return tethered;
    }

    public static byte getMobileNetworkType(final Context context) {
        byte type = TYPE_UNKNOWN;
        TelephonyManager tm = (TelephonyManager) ContextHelper.getSystemService(context, Context.TELEPHONY_SERVICE);
        // Without a telephony service the result stays TYPE_UNKNOWN.
        if (tm != null) {
            switch (tm.getNetworkType()) {
                case 1: // GPRS
                case 2: // EDGE
                case 4: // CDMA
                case 11: // IDEN
                case 16: // GSM
                    type = TYPE_2G;
                    break;
                case 3: // UMTS
                case 5: // EVDO-0
                case 6: // EVDO-A
                case 7: // 1xRTT
                case 8: // HSDPA
                case 9: // HSUPA
                case 10: // HSPA
                case 12: // EVDO-B
                case 14: // EHRPD
                case 15: // HSPAP
                case 17: // TD-SCDMA
                case 18: // IWLAN
                    type = TYPE_3G;
                    break;
                case 13: // LTE
                case 19:
                    type = TYPE_4G;
                    break;
                // Codes not listed above, including 0, return -2, which differs from TYPE_UNKNOWN.
                default:
                    type = -2; // unknown type;
                    break;
            }
        }
        return type;
    }

    public static boolean isProxy() {
        // True when the system default proxy host is non-empty.
        return !TextUtils.isEmpty(Proxy.getDefaultHost());
    }

    public static boolean isVpn(Context context) {
        return isVpn(context, null);
    }

    /**
     * 判断当前是否使用的是 VPN 连接
     */
    public static boolean isVpn(Context context, String ifaceName) {
        boolean isVpn = false;
        final ConnectivityManager connectivityManager = (ConnectivityManager) ContextHelper.getSystemService(
                context, Context.CONNECTIVITY_SERVICE);
        // Uses one of three strategies by API level. From M the active network's capabilities are
        // read, on Lollipop every connected network is checked, and before that a name starting
        // with tun is looked for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork != null) {
                // a network is available
                NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(activeNetwork);
                if (caps != null) {
                    isVpn = caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Network[] networks = connectivityManager.getAllNetworks();
            if (networks != null) {
                for (Network network : networks) {
                    NetworkInfo info = connectivityManager.getNetworkInfo(network);
                    if (info != null && info.isConnected()) {
                        NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(network);
                        if (caps != null) {
                            // Any connected VPN network sets the flag; later networks do not clear it.
                            isVpn = isVpn || caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                        }
                    }
                }
            }
        } else {
            // With no name supplied, the active network's type name is used, but only when
            // ACCESS_NETWORK_STATE is granted.
            if (TextUtils.isEmpty(ifaceName)) {
                ConnectivityManager connMgr = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (PermissionUtil.checkSelfPermission(context, "android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED) {
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    if (networkInfo != null) {
                        ifaceName = networkInfo.getTypeName();
                    }
                }
            }
            if (!TextUtils.isEmpty(ifaceName)) {
                // For example, tun0 gives true and wlan0 gives false.
                isVpn = ifaceName.startsWith("tun");
            }
        }
        return isVpn;
    }

    public static String getNetworkInterfaceName() {
        String iface = null;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface nif = interfaces.nextElement();
                Enumeration<InetAddress> addrList = nif.getInetAddresses();
                while (addrList.hasMoreElements()) {
                    InetAddress addr = addrList.nextElement();
                    // Returns the display name of the first interface in enumeration order that
                    // holds any non-loopback address. It returns null when there is none or
                    // enumeration throws.
                    if (!addr.isLoopbackAddress()) {
                        // 返回第一个可能的网络接口即可
                        iface = nif.getDisplayName();
                        return iface;
                    }
                }
            }
        } catch (Exception ex) {
        }
        return iface;
    }

    /**
     * Plain holder filled by getNetworkInterfaceHwList, with macAddr set to the array from
     * NetworkInterface.getHardwareAddress.
     */
    public static class NetworkInterfaceInfo {
        public boolean isUp;
        public byte[] macAddr;
        public String name;

        @Override
        public String toString() {
            return super.toString();
        }
    }

    public static ArrayList<NetworkInterfaceInfo> getNetworkInterfaceHwList() {
        ArrayList<NetworkInterfaceInfo> macList = new ArrayList<NetworkInterfaceInfo>();
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface
                    .getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface nif = interfaces.nextElement();
                // Loopback, virtual and point-to-point interfaces are skipped, as are those
                // without a display name or hardware address.
                if (nif.isLoopback() || nif.isVirtual() || nif.isPointToPoint()) {
                    continue;
                }

                String name = nif.getDisplayName();
                if( TextUtils.isEmpty(name)) {
                    continue;
                }

                byte[] hardwareAddress = nif.getHardwareAddress();

                if (hardwareAddress != null) {
                    NetworkInterfaceInfo info = new NetworkInterfaceInfo();
                    info.name = name;
                    info.macAddr = hardwareAddress;
                    info.isUp = nif.isUp();
                    macList.add(info);
                }
            }
        } catch (SocketException ex) {

        }

        // A SocketException stops the scan, and the list collected so far is returned, which may
        // be empty.
        return macList;
    }
}
