/*
 * Unbinds a device from the caller's own account. uid and token identify the user and id names
 * what to remove; they are sent with the common fields and a signature.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 删除用户绑定的设备（即用户本方解绑）
 *
 */
public class DeleteUserDeviceRequest extends BaseRequest {

	private String uid;//用户id
	private String token;
	private String id;

	public DeleteUserDeviceRequest(String uid, String token, String id) {
		try {
			this.uid = uid;
			this.token = token;
			this.id = id;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getPath() {
		return getBaseUrl() + "device/del_user_device";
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
		params.put("uid", uid);
		params.put("token", token);
		params.put("id", id);

		// In sorted order id comes before mac, so the signed string runs id, mac, platform,
		// productId, rtime, token, uid, version, then &key=.
		String sign = sign(params);
		params.put("sign", sign);

		return params;
	}

}
