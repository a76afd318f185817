/*
 * Parses text the same way as KeyValueMessage but has no getCode. FirmwareUpgradeManager builds
 * one from discover packets and hands it to DeviceStateManager.
 */
package com.bradavan.dtcloud.discovery;

import java.util.HashMap;

public class KeyValueReply {
    private HashMap<String, String> fields = new HashMap<>();

    public static KeyValueReply parse(String string) {
        KeyValueReply result = new KeyValueReply();
        String[] pairs = string.split("&");
        for (String pair : pairs) {
            // '$' is escaped because split takes a regex, where a bare '$' is the end-of-input
            // anchor and would not split at all.
            String[] keyValue = pair.split("\\$");
            result.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        return result;
    }

    public void put(String key, String value) {
        fields.put(key, value);
    }

    public String get(String key) {
        return fields.get(key);
    }
}
