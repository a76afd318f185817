/*
 * Builds the signed parameter set for a login call. The constructor encrypts the credentials once,
 * and getParams adds device, version and timestamp fields before signing the map. The endpoint
 * path is appended to the shared base URL.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.config.AppConfig;
import com.bradavan.dtcloud.util.CryptoUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginRequest extends BaseRequest {
    private String username;
    private String password;

    public LoginRequest(String username, String password) {
        // If encryption throws, the trace is printed and the field stays null, so the request is
        // still built with that value missing.
        try {
            this.username = CryptoUtil.encrypt(username);
            this.password = CryptoUtil.encrypt(password);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getPath() {
        return getBaseUrl() + "new/user/login";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        String mac = getMacAddress();
        String version = getAppVersion();
        String rtime = System.currentTimeMillis() + "";
        map.put("productId", AppConfig.appId);
        map.put("mac", mac);
        map.put("version", version);
        map.put("rtime", rtime);
        map.put("platform", "1");
        map.put("username", username);
        map.put("password", password);
        // sign sees every entry put so far, so putting sign last keeps it out of its own input.
        map.put("sign", sign(map));
        return map;
    }
}
