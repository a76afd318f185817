/*
 * Parses raw success data into a DTAccountDeleteResult from its string form before calling the
 * wrapped callback; failures pass on only the error code with a fixed message.
 */
package com.bradavan.dtcloud;

import com.bradavan.dtcloud.push.DTAccountDeleteResult;
import com.bradavan.dtcloud.push.DTIOperateCallback;

final class AccountDeleteCallbackAdapter implements DTIOperateCallback {
    final DTIOperateCallback callback;

    AccountDeleteCallbackAdapter(DTIOperateCallback listener) {
        callback = listener;
    }

    @Override
    public void onFail(Object data, int errcode, String info) {
        callback.onFail("执行错误", errcode, null);
    }

    @Override
    public void onSuccess(Object data, int errcode) {
        DTAccountDeleteResult result = DTAccountDeleteResult.instance(data.toString());
        // The incoming errcode is dropped; the wrapped callback always sees 0 on success.
        callback.onSuccess(result, 0);
    }
}
