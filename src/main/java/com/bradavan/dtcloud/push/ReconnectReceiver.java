/*
 * Broadcast receiver that, while holding a partial wake lock, asks the service to schedule a
 * reconnect when the service reports being online.
 */
package com.bradavan.dtcloud.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

class ReconnectReceiver extends BroadcastReceiver {
    final DTService service;

    ReconnectReceiver(DTService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
        wl.acquire();
        // When the service is offline nothing is scheduled, and the lock is still released below.
        if (service.isOnline()) {
            service.sendReconnectMsg(0L);//延时0毫秒后立刻重连
        }
        wl.release();
    }
}
