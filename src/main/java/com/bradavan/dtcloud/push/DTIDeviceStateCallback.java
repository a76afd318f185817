/*
 * Receives notices when a device goes online or offline, each carrying its state.
 */
package com.bradavan.dtcloud.push;

public interface DTIDeviceStateCallback {
    void onDeviceOnlineNotice(DTDeviceState deviceState);

    void onDeviceOfflineNotice(DTDeviceState deviceState);
}
