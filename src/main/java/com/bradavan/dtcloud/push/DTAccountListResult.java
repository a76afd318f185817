/*
 * Parses a key-value push message into an account list, plus a result code taken from k7 whether
 * or not k8 is present.
 */
package com.bradavan.dtcloud.push;

import com.bradavan.dtcloud.discovery.KeyValueMessage;

public class DTAccountListResult {
    private String[] accounts;
    private String result;

    public static DTAccountListResult instance(String message) {
        KeyValueMessage kv = KeyValueMessage.parse(message);
        DTAccountListResult result = new DTAccountListResult();
        String accountStr = kv.get("k8");
        if (accountStr != null) {
            // The comma split drops trailing empty parts, so "a,b," yields two accounts. Without
            // k8 the array stays null.
            result.accounts = accountStr.split(",");
        }
        result.result = kv.get("k7");
        return result;
    }

    public String[] getAccounts() {
        return accounts;
    }

    public String getResult() {
        return result;
    }
}
