package com.bradavan.dtcloud.device.connect;

import com.bradavan.dtcloud.discovery.DeviceInfo;

/**
 * Hears what a pairing or an AP search finds; each implementer writes only what it uses.
 */
public interface DeviceConnectListener {
    void onTimeout();

    /** A module answered the pairing; true when it is taken and the search may stop. */
    default boolean onConnect(DeviceInfo device) {
        return false;
    }

    /** A module answered the AP search; true when it is taken. */
    default boolean onApDeviceFound(DeviceInfo device) {
        return false;
    }
}
