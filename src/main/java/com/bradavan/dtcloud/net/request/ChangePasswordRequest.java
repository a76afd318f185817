/*
 * Sends a password change for a signed-in user. Both passwords pass through CryptoUtil.encrypt in
 * the constructor, so the map and the signature carry only the encrypted forms.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.config.AppConfig;
import com.bradavan.dtcloud.util.CryptoUtil;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordRequest extends BaseRequest {

	private String uid;//用户id
	private String token;
	private String oldPassword;
	private String newPassword;

	public ChangePasswordRequest(String uid,String token,String oldPassword, String newPassword ) {
		try {
			this.uid = uid;
			this.token = token;
			// Encryption runs once, here; if it throws, uid and token are already set but both
			// password fields stay null.
			this.oldPassword = CryptoUtil.encrypt(oldPassword);
			this.newPassword = CryptoUtil.encrypt(newPassword);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getPath() {
		return getBaseUrl() + "new/user/change_pwd";
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();

		String mac = getMacAddress();
		String versionName = getAppVersion();
		// The timestamp is taken when getParams runs, normally from execute, not when the request
		// is built.
		String rtime = System.currentTimeMillis() + "";

		params.put("productId", AppConfig.appId);
		params.put("mac", mac);
		params.put("version", versionName);
		params.put("rtime", rtime);
		params.put("platform", "1");
		params.put("uid", uid);
		params.put("token", token);
		params.put("old_pwd", oldPassword);
		params.put("new_pwd", newPassword);

		String sign = sign(params);
		params.put("sign", sign);

		return params;
	}

}
