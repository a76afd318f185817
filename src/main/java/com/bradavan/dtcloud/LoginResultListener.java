/*
 * Handles the login reply for UserManager.loginUser. On errcode 0 it stores the returned uid and
 * token in UserManager's static fields, marks the session logged in, persists both values and
 * reports success with the body. Any other errcode is passed to onFail.
 */
package com.bradavan.dtcloud;

import com.android.volley.Response;
import com.bradavan.dtcloud.util.PackageValidator;
import com.bradavan.dtcloud.push.DTIOperateCallback;

import org.json.JSONObject;

final class LoginResultListener implements Response.Listener<JSONObject> {
    final DTIOperateCallback callback;

    LoginResultListener(DTIOperateCallback callback) {
        this.callback = callback;
    }

    public void handleLoginResponse(JSONObject resp) {
        try {
            // A missing errcode, data, uid or token throws and lands in the catch, which reports
            // code 404 with the body and the exception text.
            int errcode = resp.getInt("errcode");
            if (errcode == 0) {
                JSONObject data = resp.getJSONObject("data");
                String uid = data.getString("uid");
                String token = data.getString("token");

                // Setting these fields lets checkLogin pass for later requests. Persisting them
                // lets UserManager.init restore the session on a later start.
                UserManager.mUid = uid;
                UserManager.mToken = token;
                UserManager.isLogin = true;

                // 保存 uid 与 token
                PackageValidator.setUid(UserManager.mContext, uid);
                PackageValidator.setToken(UserManager.mContext, token);

                callback.onSuccess(resp.toString(), 0);
            } else {
                callback.onFail("Login failed", errcode, resp.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            callback.onFail("Login failed", 404, resp.toString() + ",  Throwable : " + e.toString());
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        handleLoginResponse(response);
    }
}
