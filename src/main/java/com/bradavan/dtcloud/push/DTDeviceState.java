/*
 * Snapshot of a device's online flags, copied once from a DeviceState, so later changes to that
 * state do not show here.
 */
package com.bradavan.dtcloud.push;

import com.bradavan.dtcloud.device.DeviceState;

public class DTDeviceState {
    private String mac;
    private boolean remoteOnline;
    private boolean nearOnline;

    public static DTDeviceState instance(DeviceState state) {
        DTDeviceState dtDeviceState = new DTDeviceState();
        dtDeviceState.mac = state.getMac();
        dtDeviceState.nearOnline = state.isCloudOnline();
        dtDeviceState.remoteOnline = state.isLanOnline();
        return dtDeviceState;
    }

    public String getMac() {
        return mac;
    }

    public boolean isNearOnline() {
        return nearOnline;
    }

    /**
     * True when either flag is set; for example, remote false and near true gives true.
     */
    public boolean isOnline() {
        return remoteOnline || nearOnline;
    }

    public boolean isRemoteOnline() {
        return remoteOnline;
    }
}
