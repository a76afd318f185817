/*
 * Mutable holder for one discovered device, filled in by parsers and read by state reporting. It
 * stores type, status, model, MAC, id and network address, but only model, address, MAC and status
 * have getters.
 */
package com.bradavan.dtcloud.discovery;

import com.bradavan.dtcloud.util.StringUtils;

import java.net.InetAddress;

public class DeviceInfo {
    private int type = 0;
    private int status = 0;
    private String model;
    private String mac;
    private String deviceId;
    private InetAddress address;

    public String getModel() {
        return model;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Only a non-empty "plug1" is rewritten, to "1", so setModel("plug1") makes getModel() return
     * "1". Every other value, including null or empty, is stored unchanged.
     */
    public void setModel(final String model) {
        this.model = model;
        if (!StringUtils.isEmpty(model)) {
            if (model.equals("plug1")) {
                this.model = "1";
            }
        }
    }

    public void setAddress(InetAddress address) {
        this.address = address;
    }

    public InetAddress getAddress() {
        return address;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    public int getStatus() {
        return status;
    }

    public void setDeviceId(String id) {
        this.deviceId = id;
    }
}
