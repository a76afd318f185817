/*
 * Deletes one timer, chosen by id, for the signed-in user, sending it with the common fields and a
 * signature over all entries.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 删除定时
 */
public class DeleteTimerRequest extends BaseRequest {

	private String uid;// 用户id
	private String token;
	private String id;
	private String rtime;

	public DeleteTimerRequest(String uid, String token, String id) {
		try {
			this.uid = uid;
			this.token = token;
			this.id = id;
			// rtime is fixed when the request is built, so it records construction time, not send
			// time, and stays the same if getParams runs more than once.
			this.rtime = System.currentTimeMillis() + "";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getPath() {
		return getBaseUrl() + "new/timer/del";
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

		String sign = sign(params);
		params.put("sign", sign);

		return params;
	}

}
