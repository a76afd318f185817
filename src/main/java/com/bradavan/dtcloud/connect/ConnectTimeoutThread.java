/*
 * Polls the elapsed time every three seconds. Once owner.timeoutMillis has passed without a
 * cancel, it reports a timeout through the owner's listener and stops the owner.
 */
package com.bradavan.dtcloud.connect;

import android.util.Log;

class ConnectTimeoutThread extends Thread {
    final SmartLinkConnector owner;

    public volatile boolean cancelled = false;

    ConnectTimeoutThread(SmartLinkConnector smartLinkConnector) {
        owner = smartLinkConnector;
    }

    public void run() {
        long startTime = System.currentTimeMillis();
        while (true) {
            try {
                // The cancel flag is checked at the top of each loop and again after it, so a
                // cancel set during the last sleep still suppresses the report. With timeoutMillis
                // 45000 the loop ends on the 15th wake-up.
                if (cancelled) return;
                Thread.sleep(3 * 1000);
                long waitTime = System.currentTimeMillis() - startTime;
                if (waitTime >= owner.timeoutMillis) {
                    break;
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt ends the wait early and, unless cancelled, is handled the same as a
                // timeout.
                break;
            }
        }
        if (!cancelled) {
            Log.d(owner.TAG, "connect time out");
            // connecting is false once stop() has run, for example after onDeviceFound succeeded,
            // so no timeout is reported then.
            if (owner.connecting) {
                if (owner.listener != null) {
                    owner.listener.onTimeout();
                }
                owner.stop();
            }
        }
    }
}
