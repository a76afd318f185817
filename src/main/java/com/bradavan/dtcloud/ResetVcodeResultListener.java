/*
 * Volley success listener for UserManager.getResetPasswordVcode. UserManager.handleResultBase
 * turns errcode 0 into onSuccess and any other errcode into onFail.
 */
package com.bradavan.dtcloud;

import com.android.volley.Response;
import com.bradavan.dtcloud.push.DTIOperateCallback;

import org.json.JSONObject;

 final class ResetVcodeResultListener implements Response.Listener<JSONObject> {
 final DTIOperateCallback callback;
 
 ResetVcodeResultListener(final DTIOperateCallback callback) {
     this.callback = callback;
 }
 
 public void handleResponse(final JSONObject response) {
     UserManager.handleResultBase(this.callback, response);
 }
 
 @Override
 public void onResponse(JSONObject response) {
     handleResponse(response);
 }
}
