/*
 * For the one MAC it holds, errcode 0 or 400011 first unsubscribes that MAC and then reports the
 * JSON reply as success. Other codes, or any exception, report "Unbind failed" with the raw reply.
 */
package com.bradavan.dtcloud;

import com.android.volley.Response;
import com.bradavan.dtcloud.push.DTIOperateCallback;

import org.json.JSONObject;

/**
 * 处理设备解绑请求返回结果。
 */
final class UnbindResultListener implements Response.Listener<JSONObject> {
    /**
     * Unsubscribed from DeviceManager only when the server's errcode is 0 or 400011.
     */
    final String mac;
    final DTIOperateCallback callback;

    UnbindResultListener(String mac, DTIOperateCallback listener) {
        this.mac = mac;
        this.callback = listener;
    }

    public void handleUnbindResponse(JSONObject response) {
        try {
            int errcode = response.getInt("errcode");
            if (errcode == 0 || errcode == 400011) {
                DeviceManager.unsubscribeDevice(mac);
                callback.onSuccess(response, 0);
            } else {
                callback.onFail("Unbind failed", errcode, response.toString());
            }
        } catch (Throwable e) {
            // No stack trace is printed here; the exception text reaches the caller only in the
            // info string, with code 404.
            callback.onFail("Unbind failed", 404, response.toString()
                    + "; Throwable : " + e.toString());
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        handleUnbindResponse(response);
    }
}
