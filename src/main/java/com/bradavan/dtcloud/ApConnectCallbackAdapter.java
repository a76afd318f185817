/*
 * Turns device-connect events into calls on a DTIDeviceConnectCallback: a timeout becomes failure
 * 30100, and a device found in AP mode is copied into a DTConnectedDevice, subscribed by MAC, and
 * handed to the caller.
 */
package com.bradavan.dtcloud;

import com.bradavan.dtcloud.device.connect.DeviceConnectListener;
import com.bradavan.dtcloud.discovery.DeviceInfo;
import com.bradavan.dtcloud.push.DTConnectedDevice;
import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;

final class ApConnectCallbackAdapter implements DeviceConnectListener {
    final DTIDeviceConnectCallback callback;

    ApConnectCallbackAdapter(DTIDeviceConnectCallback listener) {
        callback = listener;
    }

    @Override
    public void onTimeout() {
        callback.onFail(30100, "连接超时");
    }

    @Override
    public boolean onApDeviceFound(DeviceInfo info) {
        String type = info.getModel();
        System.out.println("apSearch type=" + type + ", mac=" + info.getMac());

        DTConnectedDevice connectedDevice = new DTConnectedDevice();
        connectedDevice.setMac(info.getMac());
        // The data id is fixed at "0" here, unlike ConnectResultListener, which copies the id
        // returned by the server.
        connectedDevice.setDataId("0");
        connectedDevice.setModuleIp(info.getAddress());
        connectedDevice.setType(info.getModel());

        // Subscribing before onSuccess means the device is already subscribed when the caller
        // reacts.
        DeviceManager.subscribeDevice(info.getMac());
        callback.onSuccess(connectedDevice);
        return true;
    }
}
