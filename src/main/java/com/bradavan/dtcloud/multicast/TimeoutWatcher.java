/*
 * Ends a configuration session that runs too long. The thread polls every three seconds until the
 * owner's timeoutMillis has passed. Then, unless it was cancelled or the owner already stopped, it
 * reports onTimeout and stops the owner.
 */
package com.bradavan.dtcloud.multicast;

import com.bradavan.dtcloud.util.Logger;

/**
 * 配置超时检测线程
 */
class TimeoutWatcher extends Thread {
    final MulticastDiscovery owner;

    public volatile boolean cancelled = false;

    TimeoutWatcher(MulticastDiscovery s) {
        owner = s;
    }

    public void run() {
        long startTime = System.currentTimeMillis();
        long nowTime = startTime;
        long timeDelta = nowTime - startTime;

        while (timeDelta < owner.timeoutMillis) {
            try {
                // Checked before each sleep, so a cancel is noticed within three seconds.
                if (cancelled){
                    return;
                }
                Thread.sleep(1000 * 3);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt ends the wait early and still falls through to the timeout
                // handling.
                break;
            }

            nowTime = System.currentTimeMillis();

            timeDelta = nowTime - startTime;
        }
        if (!cancelled) {
            Logger.log(owner.TAG, "connect time out");
            //判断程序是否还在配置中 时间间隔是否还在计时
            if (owner.running){
                if (owner.listener != null){
                    owner.listener.onTimeout();
                }
                owner.stop();
            }

        }
    }
}
