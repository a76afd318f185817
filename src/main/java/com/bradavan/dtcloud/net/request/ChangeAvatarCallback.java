/*
 * Turns the result of an avatar upload into calls on the Volley-style listeners held by a
 * ChangeAvatarRequest: failures become VolleyError instances and a success body becomes a parsed
 * JSONObject.
 */
package com.bradavan.dtcloud.net.request;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bradavan.dtcloud.util.UploadCallback;

import org.json.JSONException;
import org.json.JSONObject;

// 修改头像回调
class ChangeAvatarCallback implements UploadCallback {

    final ChangeAvatarRequest request;

    ChangeAvatarCallback(ChangeAvatarRequest r) {
        this.request = r;
    }

    // status: 1 成功，2 文件不存在，4 超时，其它为连接失败
    @Override
    public void onResult(int status, String content) {

        // Each failure reaches the error listener as a single VolleyError chosen below; status 3,
        // for example, falls through to NoConnectionError. If no error listener is set, the
        // failure goes unreported.
        if (1 != status) {

            VolleyError error;
            if (2 == status) {
                error = new VolleyError("File Not Found");
            } else if (4 == status) {
                error = new TimeoutError();
            } else {
                error = new NoConnectionError();
            }

            if (request.errorListener != null) {
                request.errorListener.onErrorResponse(error);
            }

        } else {
            try {
                JSONObject result = new JSONObject(content);
                if (request.successListener != null) {
                    request.successListener.onResponse(result);
                }
            } catch (JSONException e) {
                if (request.errorListener != null) {
                    request.errorListener.onErrorResponse(new VolleyError(e));
                }
            }
        }
    }

    @Override
    public void onUploadStart(long size) {
    }

    @Override
    public void onUploadEnd(long size) {
    }
}
