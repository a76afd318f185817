/*
 * Volley error listener for UserManager.registerUser. A failed registration request is reported
 * through UserManager.handleErrorBase with code 404.
 */
package com.bradavan.dtcloud;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradavan.dtcloud.push.DTIOperateCallback;

final class UserRegisterErrorListener implements Response.ErrorListener {
    final DTIOperateCallback callback;
    
    UserRegisterErrorListener(final DTIOperateCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public void onErrorResponse(final VolleyError error) {
        UserManager.handleErrorBase(this.callback, error);
    }
}
