/*
 * Forwards each JSON reply to DeviceManager.handleResultBase along with the stored callback;
 * onResponse only calls handleResult, so the shared method alone decides success or failure.
 */
package com.bradavan.dtcloud;

import com.android.volley.Response;
import com.bradavan.dtcloud.push.DTIOperateCallback;

import org.json.JSONObject;

final class TimerSwitchResultListener implements Response.Listener<JSONObject> {
    final DTIOperateCallback callback;

    TimerSwitchResultListener(DTIOperateCallback callback) {
        this.callback = callback;
    }

    public void handleResult(JSONObject resp) {
        DeviceManager.handleResultBase(callback, resp);
    }

    @Override
    public void onResponse(JSONObject response) {
        handleResult(response);
    }
}
