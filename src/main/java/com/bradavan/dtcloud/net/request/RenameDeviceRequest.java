/*
 * Renames a device. id identifies it and name holds the new name; both are sent with uid, token,
 * the common fields and a signature over them all.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备重命名
 */
public class RenameDeviceRequest extends BaseRequest {

    private String uid;
    private String token;
    private String id;
    private String name;

    public RenameDeviceRequest(String uid, String token, String id, String name) {
        this.uid = uid;
        this.token = token;
        this.id = id;
        this.name = name;
    }

    @Override
    protected String getPath() {
        return getBaseUrl() + "device/rename";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();

        try {
            String mac = getMacAddress();
            String versionName = getAppVersion();
            // Read per call, giving a fresh rtime and sign each time getParams runs.
            String rtime = System.currentTimeMillis() + "";

            params.put("productId", AppConfig.appId);
            params.put("mac", mac);
            params.put("version", versionName);
            params.put("rtime", rtime);
            params.put("platform", "1");
            params.put("uid", uid);
            params.put("token", token);
            params.put("id", id);
            // A null name is still put into the map; in the signed string it appears as name=null,
            // because string concatenation turns null into that text.
            params.put("name", name);

            String sign = sign(params);
            params.put("sign", sign);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

}
