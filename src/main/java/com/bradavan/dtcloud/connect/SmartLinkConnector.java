/*
 * Singleton that gets a device onto Wi-Fi through the smart-link library and then looks for it on
 * the network. init stores the context, credentials and cloud key and must come before start().
 * start() hands the credentials to the library and registers a ConnectListener, which later starts
 * a DeviceSearcher and a ConnectTimeoutThread. The searcher reports back to this object, whose
 * onDeviceFound override passes each device to the listener. stop() tears everything down. Shared
 * state fields are package-private so those helper classes can change them.
 */
package com.bradavan.dtcloud.connect;

import android.content.Context;

import com.bradavan.dtcloud.device.wifi.BaseDiscovery;
import com.bradavan.dtcloud.discovery2.DeviceSearcher;
import com.bradavan.dtcloud.discovery.DeviceInfo;
import com.example.smartlinklib.SmartLinkManipulator;

import java.net.SocketException;
import java.net.UnknownHostException;

public class SmartLinkConnector extends BaseDiscovery {
    private static SmartLinkConnector instance = null;
    private Context context;
    private String ssid;
    private String password;
    final String TAG = SmartLinkConnector.class.getSimpleName();
    DeviceSearcher searcher = null;
    boolean connecting = false;
    String cloudKey;
    private SmartLinkManipulator smartLink;
    ConnectTimeoutThread timeoutThread = null;
    /**
     * Overall wait of 45 seconds, checked by ConnectTimeoutThread.
     */
    final long timeoutMillis = 45000;
    private SmartLinkConnector() {
    }

    public static SmartLinkConnector getInstance() {
        // Creates the single instance lazily; the second null check inside the lock stops two
        // racing callers from each building one.
        if (instance == null)
            synchronized (SmartLinkConnector.class) {
                if (instance == null)
                    instance = new SmartLinkConnector();
            }
        return instance;
    }

    @Override
    public void start() {
        super.start();
        // connecting is set before the library starts, so a device reported early is not dropped
        // by onDeviceFound.
        connecting = true;
        smartLink = SmartLinkManipulator.getInstence();
        // Socket and host errors from setConnection are only printed, and Startconnection still
        // runs afterwards.
        try {
            smartLink.setConnection(ssid, password, context);
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        smartLink.Startconnection(connectCallback);
    }

    /**
     * Built once per connector and reused by every start(); ConnectListener keeps a back-reference
     * to this instance.
     */
    SmartLinkManipulator.ConnectCallBack connectCallback = new ConnectListener(this);

    @Override
    public void init(Context context, String ssid, String password, String cloudKey) {
        this.context = context;
        this.ssid = ssid;
        this.password = password;
        this.cloudKey = cloudKey;

    }

    @Override
    public void onDeviceFound(DeviceInfo device) {
        // A device is passed on only while connecting. stop() runs only when the listener returns
        // true, so a false return keeps the search going.
        boolean success = false;
        if (connecting) {
            if (listener != null) {
                success = listener.onConnect(device);
            }
        }
        if (success) {
            stop();
        }
    }

    @Override
    public void stop() {
        // Each step is null-guarded, so stop() can run repeatedly or before start(). Setting
        // cancelled instead of interrupting lets the timeout thread exit at its next wake-up
        // without reporting.
        super.stop();
        if (smartLink != null) {
            smartLink.StopConnection();
        }
        connecting = false;
        if (this.searcher != null) {
            this.searcher.stop();
            this.searcher = null;
        }
        if (timeoutThread != null) {
            timeoutThread.cancelled = true;
            timeoutThread = null;
        }
    }
}
