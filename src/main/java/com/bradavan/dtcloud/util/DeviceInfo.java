/*
 * Reports whether Wi-Fi or any network is connected, and finds the phone's Wi-Fi MAC. It asks
 * WifiManager first and falls back to the network interfaces when that answer is empty or the
 * unknown value.
 */
package com.bradavan.dtcloud.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * What the phone itself is: its network state and its Wi-Fi MAC address.
 */
public class DeviceInfo {

    /** What Android answers when the MAC address can't be read. */
    private static final String UNKNOWN_MAC = "02:00:00:00:00:00";

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                // Takes the first interface whose name starts with wlan and that has a 6-byte
                // address; the others, and interfaces with no address, are skipped.
                if (!nif.getName().startsWith("wlan") || mac == null || mac.length != 6) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Masking with 0xff keeps bytes above 0x7f positive, so byte -96 prints as a0;
                    // the result looks like a0:b1:c2:d3:e4:f5, in lowercase.
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached when no interface matches or listing them fails.
        return UNKNOWN_MAC;
    }

    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String mac = wifi == null ? null : wifi.getConnectionInfo().getMacAddress();
        return StringUtils.isEmpty(mac) || UNKNOWN_MAC.equals(mac) ? getMacAddress() : mac;
    }
}
