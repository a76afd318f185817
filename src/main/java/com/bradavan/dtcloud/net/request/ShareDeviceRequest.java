/*
 * Builds the signed parameters for sharing a device with a mobile number, using the caller's user
 * id and token as given rather than encrypting them.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class ShareDeviceRequest extends BaseRequest {
    private String userId;
    private String token;
    private String deviceId;
    private String mobile;

    public ShareDeviceRequest(String userId, String token, String deviceId, String mobile) {
        this.userId = userId;
        this.token = token;
        this.deviceId = deviceId;
        this.mobile = mobile;
    }

    @Override
    protected String getPath() {
        return getBaseUrl() + "device/share";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        // Any exception here is printed, and the map is returned as filled so far, which then has
        // no sign entry.
        try {
            String mac = getMacAddress();
            String version = getAppVersion();
            // Read fresh on each getParams call, so two calls produce different rtime and sign
            // values.
            String rtime = System.currentTimeMillis() + "";
            map.put("productId", AppConfig.appId);
            map.put("mac", mac);
            map.put("version", version);
            map.put("rtime", rtime);
            map.put("platform", "1");
            map.put("uid", userId);
            map.put("token", token);
            map.put("id", deviceId);
            map.put("mobile", mobile);
            map.put("sign", sign(map));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
