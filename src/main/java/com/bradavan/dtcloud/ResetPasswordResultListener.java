/*
 * Volley success listener for UserManager.resetPassword. UserManager.handleResultBase reports
 * errcode 0 as success and passes any other errcode to onFail unchanged.
 */
package com.bradavan.dtcloud;

import com.android.volley.Response;
import com.bradavan.dtcloud.push.DTIOperateCallback;

import org.json.JSONObject;

final class ResetPasswordResultListener implements Response.Listener<JSONObject> {
 final DTIOperateCallback callback;
 
 ResetPasswordResultListener(final DTIOperateCallback callback) {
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
