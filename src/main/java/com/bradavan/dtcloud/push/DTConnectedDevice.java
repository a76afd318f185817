/*
 * Mutable record of one connected device: its data id, type, MAC, device id and module IP address.
 * No constructor sets anything, so each getter returns null until its setter has been called, and
 * no value is checked when set.
 */
package com.bradavan.dtcloud.push;

import java.net.InetAddress;

public class DTConnectedDevice {
    private String dataId;
    private String type;
    private String mac;
    private String deviceId;
    private InetAddress moduleIp;

    public String getDataId() {
        return dataId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMac() {
        return mac;
    }

    public InetAddress getModuleIp() {
        return moduleIp;
    }

    public String getType() {
        return type;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModuleIp(InetAddress moduleIp) {
        this.moduleIp = moduleIp;
    }

    public void setType(String type) {
        this.type = type;
    }
}
