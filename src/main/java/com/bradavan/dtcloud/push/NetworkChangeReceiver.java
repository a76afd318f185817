package com.bradavan.dtcloud.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.PowerManager;

/**
 * On a connectivity broadcast, reconnects to the broker, or disconnects when background data is
 * disabled.
 */
class NetworkChangeReceiver extends BroadcastReceiver {
    final DTService service;

    NetworkChangeReceiver(DTService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // we protect against the phone switching off by requesting a wake lock - we request the minimum possible wake lock - just enough to keep the CPU running until we've finished
        PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
        wl.acquire();
        ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getBackgroundDataSetting()) {
            // The broker host is redefined before handleStart so the restart uses it. The startId
            // passed is 0.
            service.defineConnectionToBroker(service.mBrokerHostName);
            service.handleStart(intent, 0);
        } else {
            // The status is set before the broadcast and the disconnect.
            service.connectionStatus = DTService.MQTTConnectionStatus.NOTCONNECTED_DATADISABLED;
            service.broadcastServiceStatus("Not connected - background data disabled");
            service.disconnectFromBroker();
        }
        wl.release();
    }
}
