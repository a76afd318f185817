/*
 * Fetches the profile of the user named by uid and authenticated by token, with the common fields
 * and a signature; it carries no other request data.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 获得用户信息
 *
 */
public class GetUserInfoRequest extends BaseRequest {

    private String uid;
    private String token;

    public GetUserInfoRequest(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }


    @Override
    protected String getPath() {
        return getBaseUrl() + "new/user/get_user_info";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();

        try {
            String mac = getMacAddress();
            String versionName = getAppVersion();
            String rtime = System.currentTimeMillis() + "";

            params.put("productId", AppConfig.appId);
            params.put("mac", mac);
            params.put("version", versionName);
            params.put("rtime", rtime);
            params.put("platform", "1");
            params.put("uid", uid);
            params.put("token", token);

            // Sorted, the signed string runs mac, platform, productId, rtime, token, uid, version,
            // then &key= and the app sign.
            String sign = sign(params);
            params.put("sign", sign);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }


}
