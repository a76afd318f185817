/*
 * Volley error listener for UserManager.userFeedback. Failures are handed to
 * UserManager.handleErrorBase, which reports code 404 to the callback.
 */
package com.bradavan.dtcloud;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradavan.dtcloud.push.DTIOperateCallback;

 final class FeedbackErrorListener implements Response.ErrorListener {
final DTIOperateCallback callback;

FeedbackErrorListener(final DTIOperateCallback callback) {
    this.callback = callback;
}

@Override
public void onErrorResponse(final VolleyError error) {
    UserManager.handleErrorBase(this.callback, error);
}
}
