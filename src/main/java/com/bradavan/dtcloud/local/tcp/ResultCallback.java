/*
 * Reports a TCP request's outcome: onResult with the device id and reply text, or onError with a
 * numeric code.
 */
package com.bradavan.dtcloud.local.tcp;

public interface ResultCallback {

    void onResult(String deviceId, String resultMessage);

    void onError(int error);
}
