/*
 * Passes a Volley error for this request, with the caller's DTIOperateCallback, to
 * DeviceManager.handleErrorBase, which decides the error code and message the caller receives.
 */
package com.bradavan.dtcloud;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradavan.dtcloud.push.DTIOperateCallback;

final class SaveTimerErrorListener implements Response.ErrorListener {
    final DTIOperateCallback callback;

    SaveTimerErrorListener(DTIOperateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DeviceManager.handleErrorBase(callback, error);
    }
}
