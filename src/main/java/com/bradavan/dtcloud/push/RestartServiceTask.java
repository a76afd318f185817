/*
 * Runnable that passes the intent and start id captured at construction to the service's
 * handleStart when run, exactly as StartServiceTask does.
 */
package com.bradavan.dtcloud.push;

import android.content.Intent;

class RestartServiceTask implements Runnable {
    final DTService service;
    final Intent intent;
    final int startId;

    RestartServiceTask(DTService service, Intent intent, int startId) {
        this.service = service;
        this.intent = intent;
        this.startId = startId;
    }

    @Override
    public void run() {
        service.handleStart(intent, startId);
    }
}
