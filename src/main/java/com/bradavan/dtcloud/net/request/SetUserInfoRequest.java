/*
 * Updates profile fields for a user. userId is sent as uid, and each of nickname, sex, birth,
 * height and weight is sent only when it is not null, so a caller passes null for any field it
 * does not want to send.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class SetUserInfoRequest extends BaseRequest {
    private String userId;
    private String token;
    private String nickname;
    private String sex;
    private String birth;
    private String height;
    private String weight;

    public SetUserInfoRequest(String userId, String token, String nickname, String sex, String birth, String height, String weight) {
        try {
            this.userId = userId;
            this.token = token;
            this.nickname = nickname;
            this.sex = sex;
            this.birth = birth;
            this.height = height;
            this.weight = weight;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected String getPath() {
        return getBaseUrl() + "new/user/set_user_info";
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
        map.put("uid", userId);
        map.put("token", token);
        // Only null is skipped; an empty string is still sent and signed, so nickname="" adds the
        // pair nickname= to the signed string.
        if (nickname != null) map.put("nickname", nickname);
        if (sex != null) map.put("sex", sex);
        if (birth != null) map.put("birth", birth);
        if (height != null) map.put("height", height);
        if (weight != null) map.put("weight", weight);
        // sign runs before the sign entry exists, so the signature covers exactly the entries put
        // above, optional ones included.
        map.put("sign", sign(map));
        return map;
    }
}
