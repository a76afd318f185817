/*
 * Turns a device-share reply into a callback. errcode 0 or 400010 reports success, any other
 * errcode reports failure with that code, and a reply without errcode reports 404 with the body
 * and exception text.
 */
package com.bradavan.dtcloud;

import com.android.volley.Response;
import com.bradavan.dtcloud.push.DTIOperateCallback;

import org.json.JSONObject;

 final class ShareDeviceResultListener implements Response.Listener<JSONObject> {
final DTIOperateCallback callback;
ShareDeviceResultListener(final DTIOperateCallback callback) {
    this.callback = callback;
}
public void handleResponse(JSONObject response) {
    try {
        final int code = response.getInt("errcode");
        // 400010 is treated as success as well
        if(code != 0 && code != 400010){
            this.callback.onFail("Submit failed", code, response.toString());
        } else {
            // Unlike UserManager.handleResultBase, success here passes the JSONObject itself, not
            // its string form.
            this.callback.onSuccess(response, 0);
        }
    } catch(Throwable e) {
        this.callback.onFail("Submit failed", 404, response.toString() + "; Throwable : " + e.toString());
    }
}
@Override
public void onResponse(JSONObject response) {
    this.handleResponse(response);
}
}
