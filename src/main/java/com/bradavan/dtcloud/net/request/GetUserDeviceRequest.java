/*
 * Fetches the devices bound to a user, filtered by type, sending uid, token, the common fields and
 * a signature.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 获得用户设备
 *
 */
public class GetUserDeviceRequest extends BaseRequest {

    private String uid;
    private String token;
    private String type;

    public GetUserDeviceRequest(String uid, String token, String type) {
        this.uid = uid;
        this.token = token;
        this.type = type;
    }


    @Override
    protected String getPath() {
        return getBaseUrl() + "device/get_user_device";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();

        try {
            String mac = getMacAddress();
            String versionName = getAppVersion();
            // Read per call, so each rebuilt map gets a new rtime and sign.
            String rtime = System.currentTimeMillis() + "";

            params.put("productId", AppConfig.appId);
            params.put("mac", mac);
            params.put("version", versionName);
            params.put("rtime", rtime);
            // This map has no platform entry, so the signed string runs mac, productId, rtime,
            // token, type, uid, version.
            params.put("uid", uid);
            params.put("token", token);
            params.put("type", type);

            String sign = sign(params);
            params.put("sign", sign);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }


}
