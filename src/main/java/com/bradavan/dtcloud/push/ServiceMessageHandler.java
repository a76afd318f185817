/*
 * Runs service work on the thread of the given looper, choosing the work by the message's what
 * code. Codes other than 101 to 104 are ignored.
 */
package com.bradavan.dtcloud.push;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bradavan.dtcloud.device.DeviceStateManager;
import com.bradavan.dtcloud.util.Logger;

class ServiceMessageHandler extends Handler {
    final DTService service;

    ServiceMessageHandler(DTService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 101:
                Logger.log("DTService", "handle msg : WHAT_RECONNECT");
                // Subscribing is attempted only after a successful connect, so a failed reconnect
                // leaves the topic unsubscribed.
                if (this.service.connectToBroker()) {
                    service.subscribeToTopic();
                }
                return;
            case 102:
                this.service.ping();
                return;
            case 103:
                DeviceStateManager.getInstance().fetchRemoteStates();
                return;
            case 104:
                // The sender must put the target MAC and the payload bytes in the message bundle
                // under "mac" and "data".
                String mac = message.getData().getString("mac");
                byte[] data = message.getData().getByteArray("data");
                this.service.publish(mac, data);
                return;
        }
    }
}
