/*
 * Receives the raw bytes delivered for a device, keyed by its id.
 */
package com.bradavan.dtcloud.push;

public interface DTIDeviceMessageCallback {
    void onMessageReceive(String deviceId, byte[] data);
}
