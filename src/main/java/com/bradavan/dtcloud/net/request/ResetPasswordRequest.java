/*
 * Resets a password using a verification code. The constructor encrypts the username and new
 * password with CryptoUtil, and vcode is sent as given.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.config.AppConfig;
import com.bradavan.dtcloud.util.CryptoUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 重置密码
 */
public class ResetPasswordRequest extends BaseRequest {

    private String username;
    private String password;
    private String vcode;

    public ResetPasswordRequest(String username, String password, String vcode) {
        try {
            this.username = CryptoUtil.encrypt(username);
            this.password = CryptoUtil.encrypt(password);
            // If either encrypt call throws, the error is printed and any field not yet assigned,
            // including vcode, stays null.
            this.vcode = vcode;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getPath() {
        return getBaseUrl() + "new/user/reset_pwd";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();

        String mac = getMacAddress();
        String versionName = getAppVersion();
        String rtime = System.currentTimeMillis() + "";

        params.put("productId", AppConfig.appId);
        params.put("mac", mac);
        params.put("version", versionName);
        params.put("rtime", rtime);
        params.put("platform", "1");
        params.put("username", username);
        params.put("password", password);
        params.put("vcode", vcode);

        // Signed order: mac, password, platform, productId, rtime, username, vcode, version, then
        // &key=.
        String sign = sign(params);
        params.put("sign", sign);

        return params;
    }

}
