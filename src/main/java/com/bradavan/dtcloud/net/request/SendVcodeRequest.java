/*
 * Asks the server to send a verification code for a username. The username is encrypted with
 * CryptoUtil in the constructor, and the int type is stored as its decimal string.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.config.AppConfig;
import com.bradavan.dtcloud.util.CryptoUtil;

import java.util.HashMap;
import java.util.Map;

public class SendVcodeRequest extends BaseRequest {

	private String username;
	private String type;

	public SendVcodeRequest(String username, int type) {
		try {
			this.username = CryptoUtil.encrypt(username);
			// For example, type 2 becomes "2", which is the value signed and sent.
			this.type = type + "";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	protected String getPath() {
		return getBaseUrl() + "new/user/send_vcode";
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();

		String mac = getMacAddress();
		String versionName = getAppVersion();
		// Read per call, so each map gets its own rtime and sign.
		String rtime = System.currentTimeMillis() + "";

		params.put("productId", AppConfig.appId);
		params.put("mac", mac);
		params.put("version", versionName);
		params.put("rtime", rtime);
		params.put("platform", "1");
		params.put("username", username);
		params.put("type", type);

		String sign = sign(params);
		params.put("sign", sign);

		return params;
	}

}
