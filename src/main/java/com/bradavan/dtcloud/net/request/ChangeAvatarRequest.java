/*
 * Uploads a new avatar as the image part of a multipart POST to the set_user_info endpoint, with
 * the signed session parameters as the other parts, and routes the upload's results to
 * ChangeAvatarCallback.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.config.AppConfig;
import com.bradavan.dtcloud.util.ImageUploader;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改用户头像
 */
public class ChangeAvatarRequest extends BaseRequest {
    private String uid;
    private String token;
    private String imagePath;

    public ChangeAvatarRequest(String uid, String token, String imagePath) {
        this.uid = uid;
        this.token = token;
        this.imagePath = imagePath;
    }

    @Override
    public void execute() {
        String url = getPath();
        Map<String, String> params = getParams();

        // 使用回调方式
        ImageUploader.getInstance().upload(imagePath, "image", url, params);
        // The uploader is one shared instance with one callback, so this replaces the callback of
        // any earlier upload.
        ImageUploader.getInstance().setUploadCallback(new ChangeAvatarCallback(this));
    }

    @Override
    protected String getPath() {
        return getBaseUrl() + "new/user/set_user_info";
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

            // The signature covers the seven fields above and is added last, so it is not part of
            // its own input; on any exception the partly filled map is still returned.
            String sign = sign(params);
            params.put("sign", sign);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }
}
