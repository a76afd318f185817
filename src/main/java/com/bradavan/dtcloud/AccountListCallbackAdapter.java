/*
 * Parses raw success data into a DTAccountListResult from its string form for the wrapped
 * callback, while a failure forwards only its error code with a fixed message.
 */
package com.bradavan.dtcloud;

import com.bradavan.dtcloud.push.DTAccountListResult;
import com.bradavan.dtcloud.push.DTIOperateCallback;

final class AccountListCallbackAdapter implements DTIOperateCallback {
    final DTIOperateCallback callback;

    AccountListCallbackAdapter(DTIOperateCallback listener) {
        callback = listener;
    }

    @Override
    public void onFail(Object data, int errcode, String info) {
        callback.onFail("执行错误", errcode, null);
    }

    @Override
    public void onSuccess(Object data, int errcode) {
        DTAccountListResult result = DTAccountListResult.instance(data.toString());
        // Whatever errcode arrives, success is reported with 0, and the info text of failures is
        // never passed on.
        callback.onSuccess(result, 0);
    }
}
