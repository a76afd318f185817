/*
 * Logs in with a third-party openid, sent with a fixed type of 4 alongside the common fields and a
 * signature; no uid or token is needed.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class ThirdLoginRequest extends BaseRequest {

	private String openId;

	public ThirdLoginRequest(String openId) {
		try {
			this.openId = openId;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getPath() {
		return getBaseUrl() + "new/user/third_login";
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
		params.put("openid", openId);
		// Sorted, the signed string runs mac, openid, platform, productId, rtime, type, version,
		// then &key=.
		params.put("type", "4");

		String sign = sign(params);
		params.put("sign", sign);

		return params;
	}

}
