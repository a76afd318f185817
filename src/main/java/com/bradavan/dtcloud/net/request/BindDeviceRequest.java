/*
 * Binds a device to a user. The constructor stores the user, token and device fields and stamps
 * rtime with the current time in milliseconds. getParams then adds the common product, MAC,
 * platform and version fields, signs every entry and adds the sign.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class BindDeviceRequest extends BaseRequest {

	private String uid;// 用户id
	private String token;
	private String type;
	private String deviceMac;
	private String name;
	private String way;// 方式
	private String rtime;
	private String sign;

	public BindDeviceRequest(String uid, String token, String type,
			String deviceMac, String name,
			String way) {
		try {
			this.type = type;
			this.uid = uid;
			this.token = token;
			this.deviceMac = deviceMac;
			this.name = name;
			this.way = way;
			this.rtime = System.currentTimeMillis() + "";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getPath() {
		return getBaseUrl() + "device/bind";
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		try {
			String versionName = getAppVersion();
			String mac = getMacAddress();

			params.put("productId", AppConfig.appId);
			params.put("mac", mac);
			params.put("platform", "1");
			params.put("version", versionName);
			params.put("rtime", rtime);
			params.put("uid", uid);
			params.put("token", token);
			params.put("name", name);
			params.put("device_mac", deviceMac);
			params.put("type", type);
			params.put("way", way);

			// The result is also kept in the sign field. Because the signature covers only entries
			// already in the map, any new parameter must be put before this call.
			sign = sign(params);
			params.put("sign", sign);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return params;
	}

}
