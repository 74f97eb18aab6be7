/*
 * Thin wrapper that forwards most connectivity checks (Wi-Fi, mobile data, connection type, Wi-Fi
 * name, interface name, VPN) to NetworkInfoUtil, so it adds no state or logic of its own for them.
 * The one piece of real work is listing the device's network interfaces that have a hardware
 * address, using java.net.NetworkInterface directly. Each of those is returned as a
 * NetworkInterfaceInfo whose toString renders it as a JSON object. The byte constants are the
 * values getConnectionType is declared to return.
 */
package org.obvabex.common.net;

import android.content.Context;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

import org.obvabex.common.utils.Hex;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class NetworkUtil {
    public static final byte TYPE_UNKNOWN = 0;
    public static final byte TYPE_2G = 2;
    public static final byte TYPE_3G = 3;
    public static final byte TYPE_4G = 4;
    public static final byte TYPE_WIFI = 9;

    /**
     * check if connected to wifi
     * @param aContext
     */
    public static boolean isWifiConnected(Context aContext) {
        return NetworkInfoUtil.isWifiConnected(aContext);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkInfoUtil.isNetworkConnected(context);
    }

    public static boolean isPhoneDataConnected(Context context) {
        return NetworkInfoUtil.isPhoneDataConnected(context);
    }

    /**
     * Only an alias of isNetworkConnected; it adds no checks of its own.
     */
    public static boolean isValidConnection(Context context) {
        return isNetworkConnected(context);
    }

    public static byte getConnectionType(Context context) {
        return NetworkInfoUtil.getConnectionType(context);
    }

    public static String getConnectedWiFiName(Context context) {
        return NetworkInfoUtil.getConnectedWiFiName(context);
    }

    /**
     * Plain mutable holder filled field by field in getNetworkInterfaceHwList; nothing here
     * validates the fields.
     */
    public static class NetworkInterfaceInfo {
        public String name;
        public byte[] macAddr;
        public boolean isUp;

        /**
         * Builds a JSON object with keys name, macAddr and isUp, with macAddr passed through
         * Hex.encodeHexString. If the JSON library throws JSONException, the exception is
         * swallowed and an empty string is returned instead of partial JSON.
         */
        @Override
        public String toString() {
            String result = "";
            try {
                JSONObject obj = new JSONObject();
                obj.put("name", this.name);
                obj.put("macAddr", Hex.encodeHexString(this.macAddr));
                obj.put("isUp", this.isUp);
                result = obj.toString();
            } catch (JSONException e) {
                // ignore
            }
            return result;
        }

    }

    /**
     * Walks every interface the platform reports and keeps only the real hardware ones, in
     * enumeration order. If enumeration throws SocketException, whatever was gathered so far is
     * returned, and an empty list rather than null comes back when nothing qualifies.
     */
    public static ArrayList<NetworkInterfaceInfo> getNetworkInterfaceHwList() {
        ArrayList<NetworkInterfaceInfo> list = new ArrayList<NetworkInterfaceInfo>();
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                // Loopback, virtual (sub-interface) and point-to-point links are dropped first, so
                // tunnels and the local interface never appear.
                if (ni.isLoopback() || ni.isVirtual() || ni.isPointToPoint()) {
                    // not required interface
                    continue;
                }
                String displayName = ni.getDisplayName();
                if (TextUtils.isEmpty(displayName)) {
                    continue;
                }
                // Interfaces without a hardware address are skipped, so every stored macAddr is
                // non-null.
                byte[] macAddr = ni.getHardwareAddress();
                if (macAddr == null) {
                    continue;
                }
                NetworkInterfaceInfo iface = new NetworkInterfaceInfo();
                iface.name = displayName;
                iface.macAddr = macAddr;
                iface.isUp = ni.isUp();

                list.add(iface);
            }
        } catch (SocketException e) {
            // ignore
        }
        return list;
    }

    public static String getNetworkInterfaceName() {
        return NetworkInfoUtil.getNetworkInterfaceName();
    }

    /**
     * The single-argument form passes a null interface name, leaving NetworkInfoUtil to decide
     * what null means.
     */
    public static boolean isVpn(Context aContext) {
        return isVpn(aContext, null);
    }

    public static boolean isVpn(Context aContext, String aIfaceName) {
        return NetworkInfoUtil.isVpn(aContext, aIfaceName);
    }

}
