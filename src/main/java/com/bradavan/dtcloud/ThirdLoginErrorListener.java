/*
 * Hands any Volley error for this request to UserManager.handleErrorBase with the caller's
 * callback, where the device listeners use DeviceManager instead.
 */
package com.bradavan.dtcloud;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradavan.dtcloud.push.DTIOperateCallback;

final class ThirdLoginErrorListener implements Response.ErrorListener {
    final DTIOperateCallback callback;

    ThirdLoginErrorListener(DTIOperateCallback listener) {
        callback = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        UserManager.handleErrorBase(callback, error);
    }
}
