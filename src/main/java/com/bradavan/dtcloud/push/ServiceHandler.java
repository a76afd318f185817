/*
 * Handler bound to a given looper that adds only a second reference to the service; all dispatch
 * is inherited from ServiceMessageHandler.
 */
package com.bradavan.dtcloud.push;

import android.os.Looper;
import android.os.Message;

class ServiceHandler extends ServiceMessageHandler {
    final DTService ownerService;

    ServiceHandler(DTService service, Looper looper) {
        super(service, looper);
        this.ownerService = service;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
    }
}
