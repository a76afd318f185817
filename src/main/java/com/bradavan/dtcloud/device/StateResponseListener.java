package com.bradavan.dtcloud.device;

import com.android.volley.Response;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class StateResponseListener implements Response.Listener<JSONObject> {
    final RemoteStateQuery query;

    StateResponseListener(RemoteStateQuery remoteStateQuery) {
        this.query = remoteStateQuery;
    }

    public void handleResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            this.query.trace.append("response is null");
            this.query.trace.flush();
            return;
        }

        try {
            // A non-string result throws ClassCastException, which is caught below and logged.
            String result = (String) jsonObject.get("result");

            if (result.equals("1")) {
                // result = 1, had get the status of devices
                DeviceStateManager.getInstance().resetDevicesOnFlag(query.requestTag, false);
                HashMap<String, Integer> macStatus = new HashMap<String, Integer>();

                JSONArray jsonarray = jsonObject.getJSONArray("data");
                int count = jsonarray.length();

                for (int i = 0; i < count; i++) {
                    // get mac of remote module
                    JSONObject remoteObj = jsonarray.getJSONObject(i);
                    String mac = remoteObj.getString("mac");

                    // get online status of remote module
                    int status = remoteObj.getInt("status");
                    // A missing "switch" throws and aborts the rest of the array; the value itself
                    // is not used.
                    remoteObj.getInt("switch");
                    DeviceState rDev = query.manager.getDevice(mac);
                    if (rDev == null) {
                        rDev = new DeviceState();
                        rDev.setMac(mac);
                        query.manager.getDevices().put(mac, rDev);
                    }
                    // Any status other than 1 counts as LAN offline. A new device is put before
                    // this call so callbacks can look it up.
                    rDev.setLanState(status);
                    macStatus.put(mac, status);
                }
                // update online status
                DeviceStateManager.getInstance().updateOnlineDevices(macStatus);
                query.trace.append("has data " + count);

            } else if (result.equals("0")) {
                // result = 0, not get status of devices
                DeviceStateManager.getInstance().resetDevicesOnFlag(query.requestTag, true);
                query.trace.append("no data ");
            } else {
                query.trace.append("else result " + result);
            }

        } catch (Throwable t) {
            query.trace.append("Exception : " + t.toString());
        }
        // Flushed on every path, including after an exception.
        query.trace.flush();
    }

    @Override
    public void onResponse(JSONObject response) {
        handleResponse(response);
    }
}
