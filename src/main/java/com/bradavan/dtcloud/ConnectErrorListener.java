/*
 * Reports a failed connect request to the caller as error 30101 with the Volley error's text; when
 * the callback is null the failure is simply dropped.
 */
package com.bradavan.dtcloud;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;

final class ConnectErrorListener implements Response.ErrorListener {
    final DTIDeviceConnectCallback callback;

    ConnectErrorListener(DTIDeviceConnectCallback listener) {
        this.callback = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (callback != null) {
            callback.onFail(30101, error.toString());
        }
    }
}
