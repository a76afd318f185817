/*
 * Handles the result of a device-connect attempt. It first checks the reported model against the
 * expected type. It then either only binds the device, reporting through the callback, or reports
 * the device as connected at once and binds it afterwards. All fields are fixed at construction
 * and read in onConnect.
 */
package com.bradavan.dtcloud;

import com.bradavan.dtcloud.device.connect.DeviceConnectListener;
import com.bradavan.dtcloud.discovery.DeviceInfo;
import com.bradavan.dtcloud.push.DTConnectedDevice;
import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;
import com.bradavan.dtcloud.util.StringUtils;

final class DeviceConnectHandler implements DeviceConnectListener {
    final DTIDeviceConnectCallback callback;

    final boolean bindOnly;

    final int productId;

    final String deviceName;

    final int type;

    DeviceConnectHandler(DTIDeviceConnectCallback callback, int type, boolean bindOnly, int productId, String deviceName) {
        this.callback = callback;
        this.type = type;
        this.bindOnly = bindOnly;
        this.productId = productId;
        this.deviceName = deviceName;
    }

    @Override
    public void onTimeout() {
        // A timeout is reported as code 30100 with a connection-timeout message.
        this.callback.onFail(30100, "连接超时");
    }

    @Override
    public boolean onConnect(DeviceInfo device) {
        String model = device.getModel();
        boolean result = false;
        System.out.println("onConnect type=" + model + ", mac=" + device.getMac());
        // The model is compared as a string, so type 5 matches model "5" but not "05". An empty or
        // mismatched model returns false and leaves the callback untouched.
        if ((StringUtils.isEmpty(model)) || (!model.equals(String.valueOf(this.type)))) {
            return result;
        }
        if (bindOnly) {
            DeviceManager.bindDevice(device, this.productId, this.deviceName, callback);
        } else {
            // The callback gets success straight away, with dataId "0", after subscribing to the
            // MAC. The bind then runs with a null callback, so its outcome is not reported.
            DTConnectedDevice connectedDevice = new DTConnectedDevice();
            connectedDevice.setMac(device.getMac());
            connectedDevice.setDataId("0");
            connectedDevice.setModuleIp(device.getAddress());
            connectedDevice.setType(device.getModel());
            DeviceManager.subscribeDevice(device.getMac());
            this.callback.onSuccess(connectedDevice);
            DeviceManager.bindDevice(device, this.productId, this.deviceName, null);

        }


        return true;
    }
}
