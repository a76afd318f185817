/*
 * Adapts a local TCP ResultCallback to DTIOperateCallback: an error forwards its code with a fixed
 * message, and a result string is forwarded as success without the dataid.
 */
package com.bradavan.dtcloud;

import com.bradavan.dtcloud.local.tcp.ResultCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;

final class OperationCallbackAdapter implements ResultCallback {
    final int operationType;
    final DTIOperateCallback callback;

    OperationCallbackAdapter(int type, DTIOperateCallback listener) {
        operationType = type;
        callback = listener;
    }

    @Override
    public void onError(int errorCode) {
        callback.onFail("执行错误", errorCode, null);
    }

    @Override
    public void onResult(String dataid, String result) {
        // For any type other than 6, 7, 11 or 13, onResult does nothing and the caller gets no
        // callback.
        switch (operationType) {
            case 6:
            case 7:
            case 11:
            case 13:
                callback.onSuccess(result, 0);
                break;
        }
    }
}
