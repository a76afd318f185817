/*
 * Sets the switch state of the timer given by id. switchState is sent under the key switch, with
 * uid, token, the common fields and a signature.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置定时开关状态
 */
public class SetSwitchRequest extends BaseRequest {

	private String uid;
	private String token;
	private String id;
	private String switchState;
	private String rtime;

	public SetSwitchRequest(String uid, String token, String id, String switchState) {
		try {
			this.uid = uid;
			this.token = token;
			this.id = id;
			this.switchState = switchState;
			// Fixed here at construction and reused by every getParams call.
			this.rtime = System.currentTimeMillis() + "";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getPath() {
		return getBaseUrl() + "new/timer/set_switch";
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
		// The wire key differs from the field name, so the signed string holds switch=, not
		// switchState=.
		params.put("switch", switchState);

		String sign = sign(params);
		params.put("sign", sign);

		return params;
	}

}
