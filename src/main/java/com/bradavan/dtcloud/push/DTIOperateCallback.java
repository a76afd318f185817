/*
 * Generic outcome callback: a typed result and code on success, or raw data, code and message on
 * failure.
 */
package com.bradavan.dtcloud.push;

public interface DTIOperateCallback<T> {
    void onSuccess(T result, int codes);

    void onFail(Object data, int codes, String message);
}
