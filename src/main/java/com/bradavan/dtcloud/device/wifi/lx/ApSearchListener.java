/*
 * Forwards each device a search reports straight to onApDeviceFound of the LxWifiModular it was
 * built with, with no filtering of its own.
 */
package com.bradavan.dtcloud.device.wifi.lx;

import com.bradavan.dtcloud.discovery.DeviceInfo;
import com.bradavan.dtcloud.discovery2.SearchListener;

class ApSearchListener implements SearchListener {
    final LxWifiModular owner;

    ApSearchListener(LxWifiModular owner) {
        this.owner = owner;
    }

    @Override
    public void onDeviceFound(DeviceInfo device) {
        owner.onApDeviceFound(device);
    }
}
