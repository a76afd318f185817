/*
 * Bridges the smart-link library's connection callbacks into SmartLinkConnector by writing the
 * connector's package-private fields directly. onConnect arms a ConnectTimeoutThread and starts a
 * DeviceSearcher if there is none yet. onConnectTimeOut stops the connector and then tells its
 * listener.
 */
package com.bradavan.dtcloud.connect;

import android.util.Log;

import com.bradavan.dtcloud.discovery2.DeviceSearcher;
import com.example.smartlinklib.ModuleInfo;
import com.example.smartlinklib.SmartLinkManipulator;

class ConnectListener implements SmartLinkManipulator.ConnectCallBack {
    final SmartLinkConnector owner;

    ConnectListener(SmartLinkConnector smartLinkConnector) {
        owner = smartLinkConnector;
    }

    @Override
    public void onConnect(ModuleInfo minfo) {
        Log.d(owner.TAG, "onConnect");
        // if connection wait timeout, exit connect.
        owner.timeoutThread = new ConnectTimeoutThread(owner);
        owner.timeoutThread.start();

        // The null check keeps a repeated onConnect from starting a second searcher; stop() sets
        // searcher back to null, so the next session builds a fresh one.
        if (owner.searcher == null) {
            owner.searcher = new DeviceSearcher(owner.cloudKey);
            owner.searcher.setListener(owner);
            owner.searcher.start();
        }
    }

    @Override
    public void onConnectOk() {

    }

    @Override
    public void onConnectTimeOut() {
        // stop() runs before the listener hears of the timeout, so the searcher and timeout thread
        // are already released when onTimeout runs.
        owner.stop();
        if (owner.listener != null) {
            owner.listener.onTimeout();
        }
    }
}
