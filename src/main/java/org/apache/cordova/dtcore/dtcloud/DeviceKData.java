/*
 * Parses device text of the form key$value&key$value into a string map for lookup; getMac,
 * getProtocolType and getSwitchState read keys k1, k0 and k2.
 */
package org.apache.cordova.dtcore.dtcloud;

import java.util.HashMap;

public class DeviceKData {
    public static final String KEY_SEPARATOR = "&";
    private HashMap<String, String> mMap = new HashMap<>();

    public static DeviceKData obtainDeviceResult(String data) {
        DeviceKData deviceKData = new DeviceKData();
        String[] keyValues = data.split(KEY_SEPARATOR);
        for (String s : keyValues) {
            // $ is escaped because split takes a regex. An entry without $ maps to an empty value,
            // and text after a second $ is dropped: "k1$ab&k2" gives k1=ab and an empty k2.
            String[] keyValueArray = s.split("\\$");
            deviceKData.put(keyValueArray[0], keyValueArray.length > 1 ? keyValueArray[1] : "");
        }
        return deviceKData;
    }

    public void put(String key, String value) {
        mMap.put(key, value);
    }

    public String get(String key) {
        return mMap.get(key);
    }

    public String getMac() {
        return mMap.get("k1");
    }

    public String getProtocolType() {
        return mMap.get("k0");
    }

    public String getSwitchState() {
        return mMap.get("k2");
    }
}
