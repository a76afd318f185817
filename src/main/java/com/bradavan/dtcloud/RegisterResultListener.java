/*
 * Handles the registration reply for UserManager.registerUser the same way a login reply is
 * handled. On errcode 0 it stores the returned uid and token, sets isLogin and persists both
 * values before reporting success. Other errcodes are passed on to onFail.
 */
package com.bradavan.dtcloud;

import com.android.volley.Response;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.util.PackageValidator;

import org.json.JSONObject;

final class RegisterResultListener implements Response.Listener<JSONObject> {
  final DTIOperateCallback callback;
  
  RegisterResultListener(final DTIOperateCallback callback) {
      this.callback = callback;
  }
  
  public void handleResponse(JSONObject response) {
      int errcode;
      try {
          errcode = response.getInt("errcode");
          // On success the reply must contain data.uid and data.token. If either is absent, the
          // catch reports code 404 with the body and the exception text.
          if(errcode == 0) {
              JSONObject data = response.getJSONObject("data");
              String uid = data.getString("uid");
              String token = data.getString("token");
              UserManager.mUid = uid;
              UserManager.mToken = token;
              UserManager.isLogin = true;
              PackageValidator.setUid(UserManager.mContext, uid);
              PackageValidator.setToken(UserManager.mContext, token);
              this.callback.onSuccess(response.toString(), 0);
          } else {
              this.callback.onFail("Login failed", errcode, response.toString());
          }
      } catch(Throwable e) {
          e.printStackTrace();
          this.callback.onFail("Login failed", 404, response.toString() + ",  Throwable : " + e.toString());
      }
  }
    
    @Override
    public void onResponse(JSONObject response) {
        handleResponse(response);
    }
}
