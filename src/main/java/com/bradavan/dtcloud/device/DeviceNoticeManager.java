/*
 * Static switchboard for the device channel: init stores the context, creates the callback list,
 * registers NetworkChangeReceiver with the network monitor, and starts the DeviceScanner push
 * client and the BroadcastServer. Both start methods do nothing without Wi-Fi or when already
 * running, so they can be called repeatedly. The stop methods null the fields so a later start
 * builds fresh instances. init must run first, because the callback methods and the Wi-Fi checks
 * use the list and context it sets.
 */
package com.bradavan.dtcloud.device;

import android.content.Context;

import com.bradavan.dtcloud.discovery2.DeviceScanner;
import com.bradavan.dtcloud.net.NetworkStateMonitor;
import com.bradavan.dtcloud.net.NetworkStateObserver;
import com.bradavan.dtcloud.push.DTIDeviceMessageCallback;
import com.bradavan.dtcloud.util.DeviceInfo;
import com.bradavan.dtcloud.util.Logger;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceNoticeManager {

    private static DeviceScanner pushClient = null;
    /**
     * When true, setEnabled has stopped the push client and StateCheckThread no longer restarts
     * it.
     */
    private static boolean enabled = false;
    private static BroadcastServer broadcastServer = null;
    private static CopyOnWriteArrayList<DTIDeviceMessageCallback> messageCallbacks = null;
    private static NetworkStateObserver networkObserver = new NetworkChangeReceiver();
    static Context context;

    public static void init(Context context1) {
        context = context1;
        messageCallbacks = new CopyOnWriteArrayList<DTIDeviceMessageCallback>();
        NetworkStateMonitor.getInstance(context1).addObserver(networkObserver);
        startPushClient();
        startBroadcastServer();
    }

    public static void addMessageCallback(DTIDeviceMessageCallback callback) {
        if (!messageCallbacks.contains(callback))
            messageCallbacks.add(callback);
    }

    /**
     * Delivers the payload to every registered callback in registration order; the copy-on-write
     * iterator walks a snapshot, so callbacks added or removed during dispatch don't affect this
     * pass.
     */
    public static void dispatchMessage(String mac, byte[] data){
        Iterator<DTIDeviceMessageCallback> iterator = messageCallbacks.iterator();
        while (true) {
            if (!iterator.hasNext())
                return;
            DTIDeviceMessageCallback callback = iterator.next();
            callback.onMessageReceive(mac, data);
        }
    }

    /**
     * True stops the push client and false starts it, the latter only when Wi-Fi is connected.
     */
    public static void setEnabled(boolean enable){
        enabled = enable;
        if(enable)
            stopPushClient();
        else
            startPushClient();
    }

    static public boolean isEnabled(){
        return enabled;
    }

    public static void startBroadcastServer(){
        boolean isWifi = DeviceInfo.isWifiConnected(context);
        if((!isWifi) || (broadcastServer != null))
            return;
        Logger.log("DeviceNoticeBroadcastServer","startBroadcastServer");
        broadcastServer = new BroadcastServer();
        broadcastServer.start();
    }

    public static void removeMessageCallback(DTIDeviceMessageCallback callback){
        if (callback != null)
            messageCallbacks.remove(callback);
    }

    public static void startPushClient(){
        boolean isWifi = DeviceInfo.isWifiConnected(context);
        if((!isWifi) || (pushClient != null))
            return;
        pushClient = new DeviceScanner();
        pushClient.start();
    }

    public static void stopPushClient(){
        if(pushClient != null)
            pushClient.stop();
        pushClient = null;
    }

    static void stopBroadcastServer(){
        if(broadcastServer != null){
            broadcastServer.stop();
            Logger.log("DeviceNoticeBroadcastServer","stopBroadcastServer");
        }
        broadcastServer = null;
    }

}
