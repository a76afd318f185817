/*
 * Turns a key-value push message into a delete result. Only when k0 is "5" is the k7 value kept,
 * and that value may be null if k7 is absent; otherwise the result is "-1".
 */
package com.bradavan.dtcloud.push;

import com.bradavan.dtcloud.discovery.KeyValueMessage;

public class DTAccountDeleteResult {
    private String result;

    public static DTAccountDeleteResult instance(String message) {
        KeyValueMessage kv = KeyValueMessage.parse(message);
        DTAccountDeleteResult result = new DTAccountDeleteResult();
        String k0 = kv.get("k0");
        if (k0 != null && k0.equals("5")) {
            result.result = kv.get("k7");
        } else {
            result.result = "-1";
        }
        return result;
    }

    public String getResult() {
        return result;
    }
}
