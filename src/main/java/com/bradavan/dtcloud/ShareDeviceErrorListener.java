/*
 * Volley error listener that forwards any failure of its request to DeviceManager.handleErrorBase
 * with the stored callback.
 */
package com.bradavan.dtcloud;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradavan.dtcloud.push.DTIOperateCallback;

 final class ShareDeviceErrorListener implements Response.ErrorListener {
  final DTIOperateCallback callback;
  
  ShareDeviceErrorListener(final DTIOperateCallback callback) {
      this.callback = callback;
  }
  
  @Override
  public void onErrorResponse(final VolleyError error) {
      DeviceManager.handleErrorBase(this.callback, error);
  }
}
