/*
 * Keeps one MQTT connection alive for the set of device MACs the app asks about; each start
 * command is handed to a new thread, and handleStart edits the set, connects if needed and queues
 * publishes to a handler thread. Connection work uses blocking Paho calls, and failures become
 * status messages to LogHandler, with retries sent as handler message 101. A wake-up alarm every
 * keepAliveSeconds fires PingSender, which becomes handler message 102. onDestroy marks a user
 * disconnect so later starts no longer connect.
 */
package com.bradavan.dtcloud.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.bradavan.dtcloud.DtCloudManager;
import com.bradavan.dtcloud.device.DeviceNoticeManager;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * MQTT 推送服务：连接 DtCloudManager.getServiceIp() 的 1883 端口，
 * 订阅每个设备的上行主题 dtcloud/{mac}/up，向下行主题 dtcloud/{mac}/down 发布命令。
 * 启动它的 Intent 带 extra_key_type：101 订阅 extra_key_mac，102 退订，103 全部退订，
 * 104 向 extra_key_mac 发布 extra_key_publish_data。
 */
public class DTService extends Service implements MqttCallback {
    public static final String TOPIC_PREFIX = "dtcloud/";
    public static final String TOPIC_UP = "/up";
    public static final String TOPIC_DOWN = "/down";
    static final String ACTION_PING = "com.bradavan.dtcloud.push.PING";

    /**
     * Set to NOTCONNECTED_USERDISCONNECT only by onDestroy; handleStart checks it before trying to
     * connect.
     */
    MQTTConnectionStatus connectionStatus = MQTTConnectionStatus.INITIAL;
    String mBrokerHostName = "";
    private int mBrokerPortNumber = 1883;
    /**
     * Serves both as the MQTT keep-alive and as the ping alarm delay, 300 seconds.
     */
    private short keepAliveSeconds = 300;

    private MqttAsyncClient mqttClient;
    /**
     * The MACs to follow, kept across reconnects. Loops over it work on a snapshot, so changes
     * made by another start thread during a loop don't throw.
     */
    private final Set<String> devices = new CopyOnWriteArraySet<String>();

    private HandlerThread handlerThread;
    private ServiceHandler handler;
    private final LogHandler logHandler = new LogHandler();
    private NetworkChangeReceiver dataEnabledReceiver;
    private ReconnectReceiver netConnReceiver;
    private PingSender pingSender;

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler must exist before PingSender is registered, because each ping broadcast
        // posts to it.
        handlerThread = new HandlerThread("DTService");
        handlerThread.start();
        handler = new ServiceHandler(this, handlerThread.getLooper());
        connectionStatus = MQTTConnectionStatus.INITIAL;
        defineConnectionToBroker(DtCloudManager.getServiceIp());

        dataEnabledReceiver = new NetworkChangeReceiver(this);
        registerReceiver(dataEnabledReceiver, new IntentFilter(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED));
        netConnReceiver = new ReconnectReceiver(this);
        registerReceiver(netConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        pingSender = new PingSender(this);
        // Not exported, so only this app's own broadcasts reach PingSender; the alarm intent names
        // this package for that reason.
        registerReceiver(pingSender, new IntentFilter(ACTION_PING), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        new Thread(new RestartServiceTask(this, intent, startId), "DTService-Start").start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(new StartServiceTask(this, intent, startId), "DTService-Start").start();
        // START_STICKY asks Android to recreate the service after it is killed; a restart may
        // deliver a null intent, which handleStart treats as type 0 with no MAC.
        return START_STICKY;
    }

    /**
     * Synchronized because every start runs on its own thread. A MAC is subscribed at once only
     * when it is new and the client is connected; otherwise it waits in the set for
     * subscribeToTopic after the next connect. Type 102 unsubscribes only a MAC that was in the
     * set.
     */
    synchronized void handleStart(Intent intent, int startId) {
        int type = intent == null ? 0 : intent.getIntExtra("extra_key_type", 0);
        String mac = intent == null ? null : intent.getStringExtra("extra_key_mac");
        if (type == 101 && mac != null && devices.add(mac) && isAlreadyConnected()) {
            subscribe(mac);
        } else if (type == 102 && mac != null && devices.remove(mac) && isAlreadyConnected()) {
            unsubscribe(mac);
        } else if (type == 103) {
            for (String device : devices) {
                if (isAlreadyConnected()) {
                    unsubscribe(device);
                }
            }
            devices.clear();
        }

        // After onDestroy no new connection is made, though the set edits above still happen.
        if (connectionStatus == MQTTConnectionStatus.NOTCONNECTED_USERDISCONNECT) {
            return;
        }
        if (!isAlreadyConnected()) {
            connectionStatus = MQTTConnectionStatus.CONNECTING;
            if (isOnline()) {
                if (connectToBroker()) {
                    subscribeToTopic();
                }
            } else {
                connectionStatus = MQTTConnectionStatus.NOTCONNECTED_WAITINGFORINTERNET;
                broadcastServiceStatus("Waiting for network connection");
            }
        }

        // Queued only after the connect attempt, so the handler sees the connection already made
        // or failed. The intent is non-null here because type 104 came from it.
        if (type == 104 && mac != null) {
            Message message = handler.obtainMessage(104);
            Bundle bundle = new Bundle();
            bundle.putString("mac", mac);
            bundle.putByteArray("data", intent.getByteArrayExtra("extra_key_publish_data"));
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    void defineConnectionToBroker(String brokerHostName) {
        mBrokerHostName = brokerHostName;
        disconnectFromBroker();
        try {
            // Each client gets a fresh random id and in-memory persistence, so nothing survives a
            // process restart.
            mqttClient = new MqttAsyncClient("tcp://" + mBrokerHostName + ":" + mBrokerPortNumber,
                    MqttAsyncClient.generateClientId(), new MemoryPersistence());
            mqttClient.setCallback(this);
        } catch (MqttException e) {
            // A null client makes connectToBroker call this again on its next attempt.
            mqttClient = null;
            connectionStatus = MQTTConnectionStatus.NOTCONNECTED_UNKNOWNREASON;
            broadcastServiceStatus("Invalid connection parameters");
        }
    }

    synchronized boolean connectToBroker() {
        if (isAlreadyConnected()) {
            return true;
        }
        try {
            if (mqttClient == null) {
                defineConnectionToBroker(mBrokerHostName);
            }
            MqttConnectOptions options = new MqttConnectOptions();
            // A clean session means the broker keeps no subscriptions, which is why handleStart
            // follows each successful connect with subscribeToTopic.
            options.setCleanSession(true);
            options.setKeepAliveInterval(keepAliveSeconds);
            options.setConnectionTimeout(10);
            // Blocks this thread up to the 10-second connection timeout.
            mqttClient.connect(options).waitForCompletion();
            connectionStatus = MQTTConnectionStatus.CONNECTED;
            broadcastServiceStatus("Connected");
            scheduleNextPing();
            handler.sendEmptyMessage(103);
            return true;
        } catch (Exception e) {
            connectionStatus = MQTTConnectionStatus.NOTCONNECTED_UNKNOWNREASON;
            broadcastServiceStatus("Unable to connect: " + e);
            // At most one reconnect is pending, because sendReconnectMsg drops any earlier 101
            // first. A client that could not be rebuilt is still null and also lands here through
            // the exception it throws.
            sendReconnectMsg(10000L);
            return false;
        }
    }

    void subscribeToTopic() {
        if (!isAlreadyConnected()) {
            broadcastServiceStatus("Unable to subscribe as we are not connected");
            return;
        }
        for (String mac : devices) {
            subscribe(mac);
        }
    }

    private void subscribe(String mac) {
        try {
            mqttClient.subscribe(TOPIC_PREFIX + mac + TOPIC_UP, 1).waitForCompletion();
            broadcastServiceStatus("Subscribed " + mac);
        } catch (MqttException e) {
            broadcastServiceStatus("Unable to subscribe " + mac + ": " + e);
        }
    }

    private void unsubscribe(String mac) {
        try {
            mqttClient.unsubscribe(TOPIC_PREFIX + mac + TOPIC_UP).waitForCompletion();
        } catch (MqttException e) {
            broadcastServiceStatus("Unable to unsubscribe " + mac + ": " + e);
        }
    }

    void publish(String mac, byte[] data) {
        if (!isAlreadyConnected() || data == null) {
            broadcastServiceStatus("Unable to publish to " + mac + " as we are not connected");
            return;
        }
        try {
            mqttClient.publish(TOPIC_PREFIX + mac + TOPIC_DOWN, data, 1, false);
        } catch (MqttException e) {
            broadcastServiceStatus("Unable to publish to " + mac + ": " + e);
        }
    }

    void ping() {
        if (!isAlreadyConnected()) {
            return;
        }
        try {
            // The next alarm is set only when checkPing does not throw; a throw goes to
            // connectionLost and its reconnect instead.
            mqttClient.checkPing(null, null);
            scheduleNextPing();
        } catch (MqttException e) {
            connectionLost(e);
        }
    }

    void sendPingMsg() {
        handler.sendEmptyMessage(102);
    }

    void sendReconnectMsg(long delayMillis) {
        handler.removeMessages(101);
        handler.sendEmptyMessageDelayed(101, delayMillis);
    }

    private void scheduleNextPing() {
        AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The same request code and intent each time, with FLAG_UPDATE_CURRENT, give the same
        // PendingIntent, so each call replaces the pending alarm rather than adding one. The delay
        // is 300 × 1000 = 300000 ms.
        PendingIntent pending = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_PING).setPackage(getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + keepAliveSeconds * 1000L, pending);
    }

    boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isAvailable() && info.isConnected();
    }

    private boolean isAlreadyConnected() {
        return mqttClient != null && mqttClient.isConnected();
    }

    void broadcastServiceStatus(String status) {
        logHandler.obtainMessage(100, status).sendToTarget();
    }

    void disconnectFromBroker() {
        MqttAsyncClient client = mqttClient;
        // The field is cleared first so isAlreadyConnected reports false while the old client is
        // torn down; disconnect waits at most 2000 ms before close.
        mqttClient = null;
        if (client == null) {
            return;
        }
        try {
            if (client.isConnected()) {
                client.disconnect().waitForCompletion(2000);
            }
            client.close();
        } catch (MqttException e) {
            broadcastServiceStatus("Unable to disconnect: " + e);
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        connectionStatus = MQTTConnectionStatus.NOTCONNECTED_UNKNOWNREASON;
        broadcastServiceStatus("Connection lost: " + cause);
        // A retry is queued 5 s later only when a network is up; when offline, nothing is queued
        // here.
        if (isOnline()) {
            sendReconnectMsg(5000L);
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        if (topic.startsWith(TOPIC_PREFIX) && topic.endsWith(TOPIC_UP)) {
            // For dtcloud/A0B1C2D3E4F5/up this cuts 8 characters from the front and 3 from the
            // end, leaving A0B1C2D3E4F5; topics of any other shape are ignored.
            String mac = topic.substring(TOPIC_PREFIX.length(), topic.length() - TOPIC_UP.length());
            DeviceNoticeManager.dispatchMessage(mac, message.getPayload());
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder<DTService>(this, this);
    }

    @Override
    public void onDestroy() {
        // Set before teardown so any later handleStart returns before connecting.
        connectionStatus = MQTTConnectionStatus.NOTCONNECTED_USERDISCONNECT;
        unregisterReceiver(dataEnabledReceiver);
        unregisterReceiver(netConnReceiver);
        unregisterReceiver(pingSender);
        disconnectFromBroker();
        handlerThread.quit();
        super.onDestroy();
    }

    public enum MQTTConnectionStatus {
        INITIAL, CONNECTING, CONNECTED, NOTCONNECTED_WAITINGFORINTERNET,
        NOTCONNECTED_USERDISCONNECT, NOTCONNECTED_DATADISABLED, NOTCONNECTED_UNKNOWNREASON
    }

    public static class PingSender extends BroadcastReceiver {
        final DTService service;

        public PingSender(DTService dtService) {
            this.service = dtService;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            this.service.sendPingMsg();
        }
    }

    public static class LocalBinder<S> extends Binder {
        final DTService service;
        /**
         * Holds the bound service weakly; getService returns it while it is still reachable.
         */
        private WeakReference<S> mService;

        public LocalBinder(DTService dtService, S boundService) {
            this.service = dtService;
            this.mService = new WeakReference<S>(boundService);
        }

        public void close() {
            this.mService = null;
        }

        public S getService() {
            return this.mService.get();
        }
    }
}
