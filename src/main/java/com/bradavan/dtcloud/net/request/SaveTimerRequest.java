/*
 * Saves a timer on a device. The constructor stores the fields and stamps rtime. getParams sends
 * the common fields, identity, timer id, type and device MAC. It adds the four open and close
 * values only when present and always adds days, then signs exactly the entries put.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.config.AppConfig;
import com.bradavan.dtcloud.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改定时
 */
public class SaveTimerRequest extends BaseRequest {

    private String uid;// 用户id
    private String token;
    private String id;
    private String type;
    private String deviceMac;
    private String openTime;
    private String openSwitch;
    private String closeTime;
    private String closeSwitch;
    private String days;
    private String rtime;

    public SaveTimerRequest(String uid, String token, String id, String type,
                            String deviceMac, String openTime, String openSwitch, String closeTime,
                            String closeSwitch, String days) {
        try {
            this.uid = uid;
            this.token = token;
            this.id = id;
            this.type = type;
            this.deviceMac = deviceMac;

            this.openTime = openTime;
            this.openSwitch = openSwitch;
            this.closeTime = closeTime;
            this.closeSwitch = closeSwitch;
            this.days = days;
            this.rtime = System.currentTimeMillis() + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getPath() {
        return getBaseUrl() + "new/timer/save";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("productId", AppConfig.appId);
        params.put("mac", getMacAddress());
        params.put("version", getAppVersion());
        params.put("rtime", rtime);
        params.put("platform", "1");
        params.put("uid", uid);
        params.put("token", token);
        params.put("id", id);
        params.put("type", type);
        params.put("device_mac", deviceMac);

        // Each optional value is skipped when StringUtils.isEmpty reports it empty, so it is left
        // out of both the request and the signature; a timer with only close values sends no
        // openTime or openSwitch keys.
        if (!StringUtils.isEmpty(openTime)) {
            params.put("openTime", openTime);
        }
        if (!StringUtils.isEmpty(openSwitch)) {
            params.put("openSwitch", openSwitch);
        }
        if (!StringUtils.isEmpty(closeTime)) {
            params.put("closeTime", closeTime);
        }
        if (!StringUtils.isEmpty(closeSwitch)) {
            params.put("closeSwitch", closeSwitch);
        }
        // days is always put; a null would still enter the map and be signed as days=null.
        params.put("days", days);

        // Because compareTo sorts uppercase first, openSwitch comes before openTime and
        // closeSwitch before closeTime in the signed string.
        String sign = sign(params);
        params.put("sign", sign);

        return params;
    }

}
