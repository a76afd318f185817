/*
 * Submits user feedback. Unlike most requests here, the whole parameter map and its signature are
 * built once in the constructor, and getParams just returns that map.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 提交用户反馈
 */
public class FeedbackRequest extends BaseRequest {

	/**
	 * Public and mutable; an entry changed after construction is not covered by the stored sign.
	 */
	public Map<String, String> params = new HashMap<String, String>();

	public FeedbackRequest(String uid, String token, String content, String typeId, String contactWay) {
		try {
			String rtime = System.currentTimeMillis() + "";
			String mac = getMacAddress();
			String versionName = getAppVersion();

			params.put("productId", AppConfig.appId);
			params.put("mac", mac);
			params.put("version", versionName);
			params.put("rtime", rtime);
			params.put("platform", "1");
			params.put("uid", uid);
			params.put("token", token);
			params.put("content", content);
			params.put("type_id", typeId);
			// A null contactWay leaves contact_way out of both the map and the signature; an empty
			// string is still sent and signed.
			if (contactWay != null) {
				params.put("contact_way", contactWay);
			}

			String sign = sign(params);
			params.put("sign", sign);

		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	@Override
	protected String getPath() {
		return getBaseUrl() + "new/feedback/user_feedback";
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

}
