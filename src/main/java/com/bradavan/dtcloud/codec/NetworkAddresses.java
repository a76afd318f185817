/*
 * Static helpers that turn the Wi-Fi interface's integer IPv4 address, raw address bytes and
 * colon-separated MAC text into InetAddress or byte forms. The address lookups print the exception
 * and return null on failure.
 */
package com.bradavan.dtcloud.codec;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkAddresses {
    private static String ipToString(int addr) {
        byte[] addressBytes = intToBytes(addr);

        String retval = "";

        for (int i = addressBytes.length - 1; i >= 0; i--){
            retval += addressBytes[i] & 0xFF;
            if (i > 0) retval += ".";
        }

        return retval;
    }

    public static InetAddress getWifiAddress(Context context){
        String s = ipToString(((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress());

        InetAddress a = null;
        try {
            a = InetAddress.getByName(s);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return a;
    }

    public static InetAddress bytesToAddress(byte[] buffer, int i, int length) {
        StringBuilder sb = new StringBuilder();
        InetAddress address = null;

        // Each byte is printed unsigned, so 0xC0 becomes 192, and four bytes make a dotted IPv4
        // literal.
        for (int j = 0; j < length; j++) {
            sb.append(Integer.toString(buffer[i + j] & 0xFF));
            if (j != (length - 1)) {
                sb.append('.');
            }
        }

        try {
            address = InetAddress.getByName(sb.toString());
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return address;
    }

    public static byte[] macToBytes(String macString) {
        String[] macBytesArray = macString.split(":");

        byte[] udpFrame = new byte[macBytesArray.length];

        for (int i = 0; i < macBytesArray.length; i++) {
            // Each part is parsed as hex, so "AA:0B" gives {0xAA, 0x0B}. Any number of parts is
            // accepted, and non-hex text throws NumberFormatException.
            udpFrame[i] = (byte) Integer.parseInt(macBytesArray[i], 16);
        }

        return udpFrame;
    }

    private static byte[] intToBytes(int value) {
        byte[] retval = new byte[4];

        for (int i = 0; i < retval.length; i++)
            retval[i] = (byte)((value >>> 8 * (retval.length - 1 - i)) & 0xFF);

        return retval;
    }
}
