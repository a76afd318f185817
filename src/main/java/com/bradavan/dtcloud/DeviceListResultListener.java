/*
 * Applies a device list reply to the shared device state, then reports to the caller. With errcode
 * 0 each entry's status updates, or first creates, the DeviceState for its MAC in the
 * DeviceStateManager singleton, and that MAC is subscribed. With 400011 all devices are marked
 * LAN-offline. Both codes count as success and pass the reply string on.
 */
package com.bradavan.dtcloud;

import com.android.volley.Response;
import com.bradavan.dtcloud.device.DeviceState;
import com.bradavan.dtcloud.device.DeviceStateManager;
import com.bradavan.dtcloud.push.DTIOperateCallback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class DeviceListResultListener implements Response.Listener<JSONObject> {
    final DTIOperateCallback callback;

    DeviceListResultListener(DTIOperateCallback listener) {
        callback = listener;
    }

    public void handleDeviceListResponse(JSONObject resp) {
        try {
            int errcode = resp.getInt("errcode");
            if (errcode == 0) {
                // Filled across the loop so updateOnlineDevices gets the whole list in one call,
                // after every DeviceState has been set.
                HashMap<String, Integer> statusMap = new HashMap<String, Integer>();

                JSONArray data = resp.getJSONArray("data");
                int n = data.length();
                for (int i = 0; i < n; i++) {
                    JSONObject item = data.getJSONObject(i);
                    String mac = item.getString("mac");
                    int status = item.getInt("status");
                    DeviceState deviceState = DeviceStateManager.getInstance().getDevice(mac);
                    // A MAC not yet known gets a new DeviceState registered under it before its
                    // LAN state is set.
                    if (deviceState == null) {
                        deviceState = new DeviceState();
                        deviceState.setMac(mac);
                        DeviceStateManager.getInstance().putDevice(mac, deviceState);
                    }
                    deviceState.setLanState(status);
                    DeviceManager.subscribeDevice(mac);

                    statusMap.put(mac, status);
                }
                DeviceStateManager.getInstance().updateOnlineDevices(statusMap);
            } else if (errcode == 400011) {
                DeviceStateManager.getInstance().markAllLanOffline();
            }

            if (errcode == 0 || errcode == 400011) {
                callback.onSuccess(resp.toString(), 0);
            } else {
                callback.onFail("Get failed", errcode, resp.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // An entry lacking mac or status lands here with code 404; entries before it have
            // already been updated and subscribed, and updateOnlineDevices is skipped.
            callback.onFail("Get failed", 404, resp.toString() + "; Throwable : " + e.toString());
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        handleDeviceListResponse(response);
    }
}
