/*
 * Common base for the signed API requests. A subclass supplies the endpoint path and the parameter
 * map, and execute wraps them with the stored listeners in a DtJsonRequest and adds it to
 * DtVolley's queue. Subclasses call sign from getParams and use the helpers here for the base URL,
 * the MAC and the app version. Listeners must be set before execute, because that is when they are
 * read.
 */
package com.bradavan.dtcloud.net.request;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.bradavan.dtcloud.DtCloudManager;
import com.bradavan.dtcloud.util.AppUtil;
import com.bradavan.dtcloud.util.DeviceInfo;
import com.bradavan.dtcloud.util.Md5Util;
import com.bradavan.dtcloud.volley.DtJsonRequest;
import com.bradavan.dtcloud.volley.DtVolley;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseRequest {

	public DtJsonRequest request;

	protected Comparator<String> comparator = new ParamKeyComparator(this);

	protected abstract String getPath();

	protected abstract Map<String, String> getParams();

	public Listener<JSONObject> successListener;

	public ErrorListener errorListener;

	/**
	 * Joins the key=value pairs in comparator order with &, appends &key= and the app sign, and
	 * returns the MD5 of the result; for example {b=2, a=1} gives a=1&b=2&key= followed by the
	 * sign. Subclasses call it before adding the sign entry, so the signature never covers itself.
	 */
	protected String sign(Map<String, String> params) {

		StringBuilder sb = new StringBuilder();
		String[] strings = new String[0];
		strings = params.keySet().toArray(strings);
		Arrays.sort(strings, comparator);
		int count = 0;

		for (String key : strings) {
			if (count > 0) {
				sb.append("&");
			}
			sb.append(key + "=" + params.get(key));
			count++;
		}
		sb.append("&key=" + DtCloudManager.getAppSign());

		return Md5Util.md5(sb.toString());
	}

	/**
	 * Any exception while building the path, params or request is printed, and nothing is queued.
	 */
	public void execute() {
		try {
			String url = getPath();
			Map<String, String> params = getParams();
			request = new DtJsonRequest(url, params, successListener, errorListener);
			DtVolley.getInstance().getRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setErrorListener(ErrorListener mError) {
		this.errorListener = mError;
	}

	public void setSuccessListener(Listener<JSONObject> mResponse) {
		this.successListener = mResponse;
	}


	protected String getBaseUrl() {
		if (DtCloudManager.isTestEnvironment()) {
			return DtCloudManager.getUrlTest();
		} else {
			return DtCloudManager.getUrlFormal();
		}
	}

	protected String getMacAddress() {
		return DeviceInfo.getMacAddress();
	}

	protected String getAppVersion() {
		String versionName = "" + AppUtil.getVersionName(DtCloudManager.getApplicationContext());
		return versionName;
	}
}
