/*
 * Builds the signed request for the remote online state of a user's devices. The path joins the
 * base URL with device/get_device_state, and the parameters carry app, phone and user identity
 * plus a millisecond timestamp.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 获得用户设备的远程在线状态：{"result":"1","data":[{"mac","status","switch"}]}
 */
public class GetDeviceStateRequest extends BaseRequest {

    private String uid;
    private String token;

    public GetDeviceStateRequest(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    @Override
    protected String getPath() {
        return getBaseUrl() + "device/get_device_state";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("productId", AppConfig.appId);
        params.put("mac", getMacAddress());
        params.put("version", getAppVersion());
        params.put("rtime", System.currentTimeMillis() + "");
        params.put("uid", uid);
        params.put("token", token);
        // sign only sees the map as it is filled at this point, so it must stay the last entry
        // added.
        params.put("sign", sign(params));
        return params;
    }
}
