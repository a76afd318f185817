/*
 * Fetches the timer list for one device, named by its MAC in device_mac; the separate mac entry
 * carries the value from getMacAddress.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取设备定时列表
 */
public class GetTimerListRequest extends BaseRequest {

	private String uid;//用户id
	private String token;
	private String deviceMac;
	private String rtime;

	public GetTimerListRequest(String uid, String token,String deviceMac) {
		try {
			this.uid = uid;
			this.token = token;
			this.deviceMac = deviceMac;
			// Fixed at construction and reused on every getParams call.
			this.rtime = System.currentTimeMillis() + "";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getPath() {
		return getBaseUrl() + "new/timer/get_list";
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
		// device_mac sorts before mac, so it is the first pair in the signed string.
		params.put("device_mac", deviceMac);

		String sign = sign(params);
		params.put("sign", sign);

		return params;
	}

}
