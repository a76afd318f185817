package com.bradavan.dtcloud.discovery;

import java.util.HashMap;

public class KeyValueReply {
    private HashMap<String, String> fields = new HashMap<>();

    public static KeyValueReply parse(String string) {
        KeyValueReply result = new KeyValueReply();
        String[] t0 = string.split("&");
        for (String k0 : t0) {
            String[] t1 = k0.split("\\$");
            if (t1[0].equals("k1") && t1.length > 1) {
                t1[1] = t1[1];
            }
            result.put(t1[0], t1.length > 1 ? t1[1] : "");
        }
        return result;
    }

    public void put(String k1, String v1) {
        fields.put(k1, v1);
    }

    public String get(String k1) {
        return fields.get(k1);
    }
}
