/*
 * Sends one device-state request for the current user, wired to a StateResponseListener and a
 * StateErrorListener that are each given this query, which carries the manager, the forceReset
 * flag and a shared DebugLogger trace.
 */
package com.bradavan.dtcloud.device;

import com.android.volley.Response;
import com.bradavan.dtcloud.UserManager;
import com.bradavan.dtcloud.net.request.GetDeviceStateRequest;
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
        this.successListener = new StateResponseListener(this);
        this.errorListener = new StateErrorListener(this);
        this.trace = new DebugLogger("GetDeviceStateFromRemote");
        this.forceReset = forceReset;
    }

    /**
     * Each call builds a new request from the uid and token current at that moment, so credentials
     * changed after construction are used.
     */
    public void sendRequest() {
        GetDeviceStateRequest request = new GetDeviceStateRequest(UserManager.getUid(), UserManager.getToken());
        request.setSuccessListener(successListener);
        request.setErrorListener(errorListener);
        request.execute();
    }

}
