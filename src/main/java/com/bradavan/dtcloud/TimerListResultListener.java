/*
 * Reports a timer list reply to the caller: errcode 0 or 400011 passes the JSONObject itself as
 * success, while any other code fails with "Submit failed" and the raw reply.
 */
package com.bradavan.dtcloud;

import com.android.volley.Response;
import com.bradavan.dtcloud.push.DTIOperateCallback;

import org.json.JSONObject;

final class TimerListResultListener implements Response.Listener<JSONObject> {
    final DTIOperateCallback callback;

    TimerListResultListener(DTIOperateCallback listener) {
        callback = listener;
    }

    public void handleTimerListResponse(JSONObject resp) {
        try {
            int errcode = resp.getInt("errcode");
            if (errcode == 0 || errcode == 400011) {
                callback.onSuccess(resp, 0);
            } else {
                callback.onFail("Submit failed", errcode, resp.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // A missing or non-integer errcode ends here with code 404, as does an exception
            // thrown by the callback, with the exception text appended.
            callback.onFail("Submit failed", 404, resp.toString()
                    + ",  Throwable : " + e.toString());
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        handleTimerListResponse(response);
    }
}
