/*
 * Handles the server's JSON reply to a device connect request. An errcode of 0 or 400010 yields a
 * DTConnectedDevice built from the server's device_id and id plus the MAC, address and model of
 * the local DeviceInfo, and the separately passed MAC is subscribed before the caller is told. Any
 * other code, or any exception while reading the reply, becomes failure 30101 carrying the raw
 * JSON.
 */
package com.bradavan.dtcloud;

import com.android.volley.Response;
import com.bradavan.dtcloud.discovery.DeviceInfo;
import com.bradavan.dtcloud.push.DTConnectedDevice;
import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;

import org.json.JSONObject;

final class ConnectResultListener implements Response.Listener<JSONObject> {
    final DeviceInfo deviceInfo;
    final String deviceMac;
    final DTIDeviceConnectCallback callback;

    ConnectResultListener(DeviceInfo deviceInfo, String deviceMac, DTIDeviceConnectCallback callback) {
        this.deviceInfo = deviceInfo;
        this.deviceMac = deviceMac;
        this.callback = callback;
    }

    public void handleConnectResponse(JSONObject resp) {
        try {
            int errcode = resp.getInt("errcode");
            // 400010 is handled exactly like 0, so both need a data object holding device_id and
            // id; if either is missing a JSONException is thrown and the catch reports failure.
            if (errcode == 0 || errcode == 400010) {
                JSONObject data = resp.getJSONObject("data");
                String deviceId = data.getString("device_id");
                String dataId = data.getString("id");

                DTConnectedDevice connectedDevice = new DTConnectedDevice();
                connectedDevice.setMac(deviceInfo.getMac());
                connectedDevice.setDataId(dataId);
                connectedDevice.setDeviceId(deviceId);
                connectedDevice.setModuleIp(deviceInfo.getAddress());
                connectedDevice.setType(deviceInfo.getModel());

                // Subscription uses the deviceMac argument, whereas the returned object carries
                // the MAC from deviceInfo.
                DeviceManager.subscribeDevice(deviceMac);
                if (callback != null) {
                    callback.onSuccess(connectedDevice);
                }
            } else {
                if (callback != null) {
                    callback.onFail(30101,
                            resp.toString());
                }
            }
        } catch (Throwable e) {
            // Every Throwable ends here, including one thrown by the callback's own onSuccess, and
            // is reported with the exception text appended to the raw reply.
            e.printStackTrace();
            if (callback != null) {
                callback.onFail(30101,
                        resp.toString() + "; Throwable : " + e.toString());
            }
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        handleConnectResponse(response);
    }
}
