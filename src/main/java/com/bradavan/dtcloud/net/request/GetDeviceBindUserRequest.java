/*
 * Fetches the list of users bound to the device given by deviceId, for the caller given by uid and
 * token, with the common fields and a signature.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取设备绑定的用户列表
 */
public class GetDeviceBindUserRequest extends BaseRequest {

	private String uid;
	private String token;
	private String deviceId;

	public GetDeviceBindUserRequest(String uid, String token,String deviceId) {
		this.uid = uid;
		this.token = token;
		this.deviceId = deviceId;
	}

	@Override
	protected String getPath() {
		return getBaseUrl() + "device/get_device_bind_user";
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();

		try {
			String mac = getMacAddress();
			String versionName = getAppVersion();
			// Read on each getParams call, so rebuilding the map changes both rtime and the sign.
			String rtime = System.currentTimeMillis() + "";

			params.put("productId", AppConfig.appId);
			params.put("mac", mac);
			params.put("version", versionName);
			params.put("rtime", rtime);
			params.put("platform", "1");
			params.put("uid", uid);
			params.put("token", token);
			params.put("device_id", deviceId);

			String sign = sign(params);
			params.put("sign", sign);

		} catch (Exception e) {
			// A failure is only printed; the partly filled map is still returned.
			e.printStackTrace();
		}

		return params;
	}

}
