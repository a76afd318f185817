/*
 * Asks the server about a package name. The name goes out with the common product, MAC, version,
 * platform and timestamp fields plus a signature over all of them; no user id or token is
 * involved.
 */
package com.bradavan.dtcloud.net.request;

import com.bradavan.dtcloud.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class CheckPackageNameRequest extends BaseRequest {

	private String packageName;

	public CheckPackageNameRequest(String packageName ) {
		try {
			this.packageName = packageName;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getPath() {
		return getBaseUrl() + "product/check_package_name";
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
		params.put("package_name", packageName);

		// Sorted, the keys run mac, package_name, platform, productId, rtime, version, and &key=
		// is appended after them.
		String sign = sign(params);
		params.put("sign", sign);

		return params;
	}

}
