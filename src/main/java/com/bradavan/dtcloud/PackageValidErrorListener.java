/*
 * When the package check fails at the transport level, DtCloudManager.isValidPackage is cleared
 * and onFail gets the error text, code 30000 and a null detail.
 */
package com.bradavan.dtcloud;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradavan.dtcloud.push.DTIOperateCallback;

 final class PackageValidErrorListener implements Response.ErrorListener {
  final DTIOperateCallback callback;
  
  PackageValidErrorListener(final DTIOperateCallback callback) {
      super();
      this.callback = callback;
  }
  
  @Override
  public void onErrorResponse(final VolleyError error) {
      DtCloudManager.isValidPackage = false;
      this.callback.onFail(error.toString(), 30000, null);
  }
}
