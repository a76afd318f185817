/*
 * Parses text of key$value pairs joined by '&' into a map and exposes field k1 through getCode.
 * This is the same form CommandEncoder builds.
 */
package com.bradavan.dtcloud.discovery;

import java.util.HashMap;

public class KeyValueMessage {
    private HashMap<String, String> fields = new HashMap<>();
    public static KeyValueMessage parse(String string){
        KeyValueMessage message = new KeyValueMessage();
        // For example "k0$4&k6$ab" gives k0 = "4" and k6 = "ab". A pair with no '$' maps to "", a
        // later duplicate key overwrites an earlier one, and text after a second '$' is dropped.
        String [] pairs = string.split("&");
        for (String pair : pairs) {
            String[] keyValue = pair.split("\\$");
            message.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        return message;
    }

    public String getCode(){
        // Returns null when the parsed text had no k1 field.
        return fields.get("k1");
    }

    public void put(String key,String value){
        fields.put(key,value);
    }

    public String get(String key){
        return fields.get(key);
    }

}
