/*
 * Handles the package-validity reply. On errcode 0 it marks the package valid, persists the flag,
 * starts the MQTT service and reports success with a null body. Any other errcode reports 40001
 * with the server's errmsg.
 */
package com.bradavan.dtcloud;

import com.android.volley.Response;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.util.PackageValidator;

import org.json.JSONObject;

/**
 * Declared as a raw Listener, so onResponse receives an Object and casts it to JSONObject before
 * handling.
 */
final class PackageValidResultListener implements Response.Listener {
    final DTIOperateCallback callback;
    
    PackageValidResultListener(DTIOperateCallback callback) {
        super();
        this.callback = callback;
    }
    
    public void handleResponse(JSONObject response) {
        try {
            int i = response.getInt("errcode");
            // errmsg is read before the code is checked. A reply without errmsg, even one with
            // errcode 0, therefore goes to the catch and is reported as 40000 with an empty
            // message.
            String errmsg = response.getString("errmsg");
            System.out.println("validPackage : " + response.toString() + "; name = " + DtCloudManager.mContext.getPackageName());
            if (i == 0) {
                DtCloudManager.isValidPackage = true;
                PackageValidator.setValidPackage(DtCloudManager.mContext, DtCloudManager.isValidPackage);
                 DtCloudManager.startMQTTService();
                this.callback.onSuccess(null, 0);
            } else {
                this.callback.onFail(errmsg, 40001, null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            this.callback.onFail("", 40000, null);
        }
    }
    
    @Override
    public void onResponse(Object response) {
        handleResponse((JSONObject)response);
    }
}
