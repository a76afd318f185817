package com.bradavan.dtcloud;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradavan.dtcloud.push.DTIOperateCallback;

 final class DeviceBaseErrorListener implements Response.ErrorListener {
  final DTIOperateCallback callback;
  
  DeviceBaseErrorListener(final DTIOperateCallback callback) {
      super();
      this.callback = callback;
  }
  
  @Override
  public void onErrorResponse(final VolleyError error) {
      DeviceManager.handleErrorBase(this.callback, error);
  }
}
