/*
 * Removes another user from a device's list of bound users. uid and token identify the caller,
 * deviceId the device and delUid the user being removed; all are sent with the common fields and a
 * signature.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 解绑设备绑定的用户
 */
public class DeleteDeviceBindUserRequest extends BaseRequest {
    private String uid;
    private String token;
    private String deviceId;
    private String delUid;  // 被删除用户id

    public DeleteDeviceBindUserRequest(String uid, String token, String deviceId, String delUid) {
        this.uid = uid;
        this.token = token;
        this.deviceId = deviceId;
        this.delUid = delUid;
    }

    @Override
    protected String getPath() {
        return getBaseUrl() + "device/del_device_bind_user";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Errors while building the map are only printed, and the map is returned as filled so
        // far, possibly without a sign entry.
        try {
            String mac = getMacAddress();
            String versionName = getAppVersion();
            // The timestamp is read here, so each getParams call gives a fresh rtime and therefore
            // a different sign.
            String rtime = System.currentTimeMillis() + "";

            params.put("productId", AppConfig.appId);
            params.put("mac", mac);
            params.put("version", versionName);
            params.put("rtime", rtime);
            params.put("platform", "1");
            params.put("uid", uid);
            params.put("token", token);
            params.put("device_id", deviceId);
            params.put("del_uid", delUid);

            String sign = sign(params);
            params.put("sign", sign);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

}
