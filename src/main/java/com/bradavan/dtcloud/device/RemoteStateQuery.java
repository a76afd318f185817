package com.bradavan.dtcloud.device;

import com.android.volley.Response;
import com.bradavan.dtcloud.util.DebugLogger;

import org.json.JSONObject;

class RemoteStateQuery {

    final DeviceStateManager manager;
    String requestTag;
    private boolean forceReset;
    private Response.Listener<JSONObject> successListener;
    private Response.ErrorListener errorListener;

    public DebugLogger trace;

    public RemoteStateQuery(DeviceStateManager manager, boolean forceReset) {
        this.manager = manager;
        this.forceReset = true;
        this.successListener = new StateResponseListener(this);
        this.errorListener = new StateErrorListener(this);
        this.trace = new DebugLogger("GetDeviceStateFromRemote");
        this.forceReset = forceReset;
    }

    public void sendRequest() {
    }

}
