/*
 * Builds the text commands sent to a device. Each starts with a k0 field that selects the command,
 * followed by the id in k6 and, when pairing, a host id in k8. For example,
 * encodeQueryCommand("abc") returns "k0$8&k6$abc".
 */
package com.bradavan.dtcloud.local.tcp;

// Commands are key$value pairs joined by '&'.
public class CommandEncoder {
    public static String encodeCommand(String key) {
        String deviceKey = "k6$" + key;
        return "k0$4" + "&" + deviceKey;
    }

    public static String encodePairCommand(String gwid, String hostid) {
        String gatewayKey = "k6$" + gwid;
        String deviceKey = "k8$" + hostid;
        return "k0$5" + "&" + gatewayKey + "&" + deviceKey;
    }

    public static String encodeQueryCommand(String deviceId) {
        String deviceKey = "k6$" + deviceId;
        return "k0$8" + "&" + deviceKey;
    }

    public static String encodeControlCommand(String deviceId) {
        String deviceKey = "k6$" + deviceId;
        return "k0$9" + "&" + deviceKey;
    }

}
