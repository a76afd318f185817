package com.bradavan.dtcloud;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradavan.dtcloud.push.DTIOperateCallback;

final class DeviceErrorListener implements Response.ErrorListener {
    final DTIOperateCallback callback;
    
    DeviceErrorListener(final DTIOperateCallback callback) {
        super();
         this.callback = callback;
    }
    
    @Override
    public void onErrorResponse(final VolleyError error) {
        DeviceManager.handleErrorBase(this.callback, error);
    }
}
